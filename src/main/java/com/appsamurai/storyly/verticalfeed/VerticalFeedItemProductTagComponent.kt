package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * Contains `Product Tag` component's information.
 *
 * @property id `Product Tag` component's id.
 * @property actionUrl `Product Tag` component's action url.
 * @property products `Product Tag` component's product items.
 */
data class VerticalFeedItemProductTagComponent(
    override val id: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?,
    override val customPayload: String?
): VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.ProductTag,
    customPayload = customPayload
)
