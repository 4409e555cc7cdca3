package com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList

import android.graphics.Color
import com.appsamurai.storyly.data.WishlistIcon

/**
 * The data class for the product list items.
 * @param borderColor The product item border color.
 * @param bgColor The product item background color.
 * @param textColor The product item text color.
 * @param buttonBgColor The product button background color.
 * @param buttonTextColor The product button text color.
 * @param oldPriceColor The product item old price color.
 * @param lowestPriceColor The product item lowest price color.
 * @param purchaseText The product item purchase text.
 * @param isPriceVisible Indicates if the product item price should be visible.
 * @param isOldPriceVisible Indicates if the product item old price should be visible.
 * @param isTitleVisible Indicates if the product item title should be visible.
 * @param isWishlistVisible Indicates if the product item wishlist should be visible.
 * @param wishlistRemovedMessage The product item wishlist removed message.
 * @param wishlistAddedMessage The product item wishlist added message.
 * @param wishlistIcon The product item wishlist icon.
 */
internal data class ProductListItemEntity(
    val borderColor: Int = Color.parseColor("#EEEEEE"),
    val bgColor: Int = Color.WHITE,
    val textColor: Int = Color.BLACK,
    val buttonBgColor: Int = Color.BLACK,
    val buttonTextColor: Int = Color.WHITE,
    val oldPriceColor: Int = Color.BLACK,
    val lowestPriceColor: Int = Color.BLACK,
    val purchaseText: String = "",
    val isPriceVisible: Boolean = true,
    val isOldPriceVisible: Boolean = true,
    val isTitleVisible: Boolean = true,
    val isWishlistVisible: Boolean? = false,
    val wishlistRemovedMessage: String? = null,
    val wishlistAddedMessage: String? = null,
    val wishlistIcon: WishlistIcon? = null
)
