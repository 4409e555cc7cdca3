/*
 * Wraps a wishlist update callback: the reels data manager first adds or removes the product, and
 * then the callback, if any, receives it.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

internal class WishlistUpdateHandler(
    val presenterView: StorylyVerticalFeedPresenterView,
    val callback: ((product: STRProductItem?) -> Unit)?
) : (product: STRProductItem?) -> Unit {

    override fun invoke(product: STRProductItem?) {
        // A null product, or a wishlist that is not true, leads to removal.
        if (product?.wishlist == true) {
            presenterView.reelsDataManager.addProduct(product)
        } else
            presenterView.reelsDataManager.removeProduct(product)
        callback?.invoke(product)
    }
}
