package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * Lambda class forwarding to the onUserActionClicked callback of the LayerContainer class.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 */
class UserActionClickedLambda(
    private val presenter: LayerContainer
) : ((LayerItem, String?, List<STRProductItem?>?) -> Unit) {
    override fun invoke(
        layerItem: LayerItem,
        actionUrl: String?,
        productItems: List<STRProductItem?>?
    ) {
        // Does nothing when onUserActionClicked is null; the layer item, action URL and product
        // list pass through unchanged, nulls included.
        presenter.onUserActionClicked?.invoke(layerItem, actionUrl, productItems)
    }
}
