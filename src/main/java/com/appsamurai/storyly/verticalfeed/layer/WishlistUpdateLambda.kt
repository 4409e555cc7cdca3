/*
 * Passes a wishlist event, its product and both callbacks to the layer's onWishlistUpdate
 * listener, read at each call.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class WishlistUpdateLambda(
    private val feed: VerticalFeedLayer
) : Function4<StorylyEvent, STRProductItem?, ((Any) -> Unit)?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        event: StorylyEvent,
        product: STRProductItem?,
        hydrateSuccess: ((Any) -> Unit)?,
        hydrateFail: ((Any) -> Unit)?
    ) {
        // With no listener set, neither hydrateSuccess nor hydrateFail runs from here.
        feed.onWishlistUpdate?.invoke(event, product, hydrateSuccess, hydrateFail)
    }
}
