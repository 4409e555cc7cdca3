/*
 * Function object that relays a wishlist event to the presenter view's product listener. It
 * converts the event first, and it wraps the update callback so that the reels data follows the
 * result before the caller's callback runs.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.analytics.convert
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class WishlistEventHandler(
    val presenterView: StorylyVerticalFeedPresenterView,
) : (event: StorylyEvent, product: STRProductItem?, update: ((product: STRProductItem?) -> Unit)?, failure: ((product: STRProductItem?) -> Unit)?) -> Unit {
    override fun invoke(
        event: StorylyEvent,
        item: STRProductItem?,
        update: ((product: STRProductItem?) -> Unit)?,
        failure: ((product: STRProductItem?) -> Unit)?,
    ) {
        // With no listener set, the call is skipped and neither callback runs.
        presenterView.storylyVerticalFeedProductListener?.verticalFeedUpdateWishlistEvent(
            presenterView,
            item,
            convert(event),
            WishlistUpdateHandler(presenterView, update),
            failure
        )
    }

}
