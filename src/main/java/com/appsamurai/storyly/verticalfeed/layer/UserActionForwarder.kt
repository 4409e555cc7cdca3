/*
 * Forwards a layer's user action, with its optional url and product list, to the owner's
 * onUserActionClicked. Nothing happens while that callback is null.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class UserActionForwarder(
    private val owner: VerticalFeedLayer,
) : (LayerItem, String?, List<STRProductItem>?) -> Unit {
    override fun invoke(
        layerItem: LayerItem,
        url: String?,
        products: List<STRProductItem>?,
    ) {
        owner.onUserActionClicked?.invoke(layerItem, url, products)
    }
}
