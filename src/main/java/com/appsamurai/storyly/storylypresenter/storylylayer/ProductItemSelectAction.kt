package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList.ProductListLayerView

/**
 * A class that handles the product item select.
 * Invoking it refreshes the visible products with the new product data.
 */
internal class ProductItemSelectAction(
    private val productItem: STRProductItem
) : (MutableMap<String, LayerItemView>) -> Unit {

    /**
     * Refreshes the visible products of the first product list layer with the new product data.
     */
    override fun invoke(layersMap: MutableMap<String, LayerItemView>) {
        // Only the first product list layer in map iteration order is refreshed; further ones keep
        // their old data, and with none present nothing happens.
        layersMap.values.filterIsInstance<ProductListLayerView>()
            .firstOrNull()?.refreshVisibleProducts(productItem)
    }
}
