package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * Contains `Product Card` component's information.
 *
 * @property id `Product Card` component's id.
 * @property text `Product Card` component's text.
 * @property actionUrl `Product Card` component's action url.
 * @property products `Product Card` component's product items.
 */
data class VerticalFeedItemProductCardComponent(
    override val id: String,
    val text: String?,
    val actionUrl: String?,
    val products: List<STRProductItem>?,
    override val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.ProductCard,
    customPayload = customPayload
)
