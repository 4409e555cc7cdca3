package com.appsamurai.storyly.verticalfeed.listener

import com.appsamurai.storyly.analytics.VerticalFeedEvent
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRCartEventResult
import com.appsamurai.storyly.data.managers.product.STRCartItem
import com.appsamurai.storyly.data.managers.product.STRProductInformation
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.verticalfeed.StorylyVerticalFeedPresenterView

/**
 * Product callbacks for the presenter view. Unlike the plain listener, no method has a default
 * body, so every implementation must handle hydration, wishlist, cart and event calls.
 */
interface StorylyVerticalFeedPresenterProductListener {

    /**
     * This method gives the product information (STRProductInformation) to be hydrated.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param products List<STRProductInformation>
     */
    fun verticalFeedHydration(view: StorylyVerticalFeedPresenterView, products: List<STRProductInformation>)

    /**
     * This method gives wishlist update events of the given product item.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param item STRProductItem
     * @param event VerticalFeedEvent
     * @param onSuccess Function1<STRProductItem, Unit>
     * @param onFail Function1<STRWishlistEventResult, Unit>
     */
    fun verticalFeedUpdateWishlistEvent(
        view: StorylyVerticalFeedPresenterView,
        item: STRProductItem,
        event: VerticalFeedEvent,
        onSuccess: (STRProductItem) -> Unit,
        onFail: (STRWishlistEventResult) -> Unit
    )

    /**
     * Reports a cart change together with the current cart; the receiver must call exactly one of
     * onSuccess with the updated cart or onFail with the result.
     */
    fun verticalFeedUpdateCartEvent(
        view: StorylyVerticalFeedPresenterView,
        event: VerticalFeedEvent,
        cart: STRCart,
        change: STRCartItem,
        onSuccess: (STRCart) -> Unit,
        onFail: (STRCartEventResult) -> Unit
    )

    /**
     * Product-related event notice with no group or item context.
     */
    fun verticalFeedEvent(
        view: StorylyVerticalFeedPresenterView,
        event: VerticalFeedEvent
    )
}
