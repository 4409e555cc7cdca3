/*
 * Wraps the feed view's product event handling in a five-argument function type, so it can be
 * handed around as a callback.
 */
package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRCartItem

/**
 * Forwards product events to [STRVerticalFeedView.onVerticalFeedProductEvent].
 */
internal class ProductEventForwarder(
    private val feedView: STRVerticalFeedView
) : (
    StorylyEvent,
    ((STRCart?) -> Unit)?,
    ((String?) -> Unit)?,
    STRCart?,
    STRCartItem?
) -> Unit {

    override fun invoke(
        event: StorylyEvent,
        onSuccess: ((STRCart?) -> Unit)?,
        onFail: ((String?) -> Unit)?,
        cart: STRCart?,
        cartItem: STRCartItem?
    ) {
        // All five arguments, including the optional success and failure callbacks and null cart
        // values, are passed through in the same order without checks.
        feedView.onVerticalFeedProductEvent(
            event,
            onSuccess,
            onFail,
            cart,
            cartItem
        )
    }

}
