/*
 * Passes a layer action, its optional url and products on to the owner's onUserActionClicked, and
 * does nothing while that is null.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class UserActionRelay(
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
