/*
 * Hands a wishlist event, its product and both result callbacks to the container's
 * onWishlistUpdate listener as it stands when invoked.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.managers.product.STRProductItem

class WishlistUpdateLambda(
    private val presenter: LayerContainer
) : ((StorylyEvent, STRProductItem?, ((Any?) -> Unit)?, ((Any?) -> Unit)?) -> Unit) {
    override fun invoke(
        event: StorylyEvent,
        productItem: STRProductItem?,
        onSuccess: ((Any?) -> Unit)?,
        onFailure: ((Any?) -> Unit)?
    ) {
        // With no listener set, neither onSuccess nor onFailure is called from here.
        presenter.onWishlistUpdate?.invoke(
            event,
            productItem,
            onSuccess,
            onFailure
        )
    }
}
