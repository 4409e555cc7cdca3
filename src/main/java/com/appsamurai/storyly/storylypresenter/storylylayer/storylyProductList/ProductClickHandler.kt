/*
 * Handles a product catalog click as a callable that takes an optional product list. It first
 * reports a ProductCatalogClicked reaction for the presenter's layer item. It then gives
 * notifyUserAction the first product's URL together with the whole list.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList

import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class ProductClickHandler(
    private val presenter: ProductListLayerView
) : (List<STRProductItem>?) -> Unit {
    /**
     * Null or empty products still log the click; the URL is then null.
     */
    override fun invoke(products: List<STRProductItem>?) {
        presenter.onUserReaction.invoke(
            AnalyticsEvent.ProductCatalogClicked,
            presenter.storylyLayerItem,
            null,
            null,
            null
        )

        presenter.notifyUserAction(
            layerItem = presenter.storylyLayerItem,
            url = products?.firstOrNull()?.url,
            products = products
        )
    }
}
