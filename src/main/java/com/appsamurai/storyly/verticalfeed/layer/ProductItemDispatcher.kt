/*
 * Refreshes the visible products of the first ProductListLayerView found among the map's values,
 * using the given item. Later product-list views are not refreshed, and nothing happens when there
 * is none.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView
import com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList.ProductListLayerView

internal class ProductItemDispatcher(
    private val item: STRProductItem,
) : (MutableMap<String, LayerItemView>) -> Unit {
    override fun invoke(values: MutableMap<String, LayerItemView>) {
        values
            .values
            .firstOrNull { it is ProductListLayerView }
            ?.let { it as? ProductListLayerView }
            ?.refreshVisibleProducts(item)
    }
}
