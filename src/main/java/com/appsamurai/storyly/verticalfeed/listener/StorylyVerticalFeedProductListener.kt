package com.appsamurai.storyly.verticalfeed.listener

import com.appsamurai.storyly.analytics.VerticalFeedEvent
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRCartEventResult
import com.appsamurai.storyly.data.managers.product.STRCartItem
import com.appsamurai.storyly.data.managers.product.STRProductInformation
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.verticalfeed.core.STRVerticalFeedView

/**
 * Product callbacks for the feed view. No method has a default body, so each must be implemented.
 * Wishlist and cart updates hand back success and failure callbacks for the receiver to answer.
 */
interface StorylyVerticalFeedProductListener {

    /**
     * This method gives the product information (STRProductInformation) to be hydrated.
     *
     * @param view STRVerticalFeedView
     * @param products List<STRProductInformation>
     */
    fun verticalFeedHydration(view: STRVerticalFeedView, products: List<STRProductInformation>)

    /**
     * This method gives wishlist update events of the given product item.
     *
     * @param view STRVerticalFeedView
     * @param item STRProductItem
     * @param event VerticalFeedEvent
     * @param onSuccess Function1<STRProductItem, Unit>
     * @param onFail Function1<STRWishlistEventResult, Unit>
     */
    fun verticalFeedUpdateWishlistEvent(
        view: STRVerticalFeedView,
        item: STRProductItem,
        event: VerticalFeedEvent,
        onSuccess: (STRProductItem) -> Unit,
        onFail: (STRWishlistEventResult) -> Unit
    )

    /**
     * Reports a cart change together with the current cart; the receiver answers through onSuccess
     * with the new cart or onFail with the result.
     */
    fun verticalFeedUpdateCartEvent(
        view: STRVerticalFeedView,
        event: VerticalFeedEvent,
        cart: STRCart,
        change: STRCartItem,
        onSuccess: (STRCart) -> Unit,
        onFail: (STRCartEventResult) -> Unit
    )

    /**
     * Product-related event notice carrying only the view and the event.
     */
    fun verticalFeedEvent(view: STRVerticalFeedView, event: VerticalFeedEvent)
}
