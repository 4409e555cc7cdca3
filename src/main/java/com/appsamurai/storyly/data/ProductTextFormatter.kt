/*
 * Builds the display strings for a product's title and prices from an optional STRProductItem and
 * PriceFormatter. With an item, each price method formats one of the item's price fields in the
 * item's currency. Without an item, it falls back to caller-supplied text. None of them returns
 * null: a missing value ends as an empty string.
 */
package com.appsamurai.storyly.data

import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.util.formatter.PriceFormatter

internal abstract class ProductTextFormatter: LayerContent() {
    // With an item, its title is shown only when a default title is set.
    fun titleOrDefault(item: STRProductItem?, defaultTitle: String?): String {
        // With no item, the default title itself is shown, or an empty string when it is null.
        if (item == null) return defaultTitle ?: ""
        return if (!defaultTitle.isNullOrEmpty()) item.title else ""
    }

    fun formatSalesPrice(item: STRProductItem?, priceFormatter: PriceFormatter?, fallback: String?): String =
            item?.let {
                // salesPrice is used when set, else price; if the formatter yields null, price is
                // tried once more. A null formatter gives an empty string, not the fallback,
                // because the fallback applies only when item is null.
                priceFormatter?.format(item.salesPrice ?: item.price, item.currency)
                        ?: priceFormatter?.format(item.price, item.currency) ?: ""
            } ?: fallback ?: ""

    fun formatLowestPrice(item: STRProductItem?, priceFormatter: PriceFormatter?, fallback: String?): String =
            item?.let {
                // The lowest price is shown only when hasTwoPrice() holds; otherwise the result is
                // empty, never the fallback.
                if (item.hasTwoPrice()) {
                    priceFormatter?.format(item.lowestPrice, item.currency)
                            ?: priceFormatter?.format(item.price, item.currency) ?: ""
                } else ""
            } ?: fallback ?: ""

    /**
     * Without an item, fallback only acts as a switch: when it is non-empty, fallbackText is
     * returned instead, so fallback "x" with fallbackText null gives an empty string.
     */
    fun formatPrice(item: STRProductItem?, priceFormatter: PriceFormatter?, fallback: String?, fallbackText: String?): String =
            item?.let {
                if (item.hasThreePrice()) priceFormatter?.format(item.price, item.currency) ?: "" else ""
            } ?: fallback?.takeIf { it.isNotEmpty() }?.let { fallbackText ?: "" } ?: ""

}
