/*
 * Updates the feed's reels data manager when a product's wishlist flag changes, then passes the
 * same item on to the optional callback.
 */
package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * Hooks vertical feed wishlist callbacks from [STRVerticalFeedView].
 */
internal class WishlistToggleHandler(
    private val feedView: STRVerticalFeedView,
    private val wishlistCallback: ((STRProductItem?) -> Unit)?
) : (STRProductItem?) -> Unit {

    override fun invoke(productItem: STRProductItem?) {
        // A null item and a false wishlist flag both take the remove branch.
        val isWishlist = productItem?.wishlist == true
        if (isWishlist) {
            feedView.reelsDataManager.addToWishlist(productItem)
        } else {
            feedView.reelsDataManager.removeFromWishlist(productItem)
        }

        wishlistCallback?.invoke(productItem)
    }

}
