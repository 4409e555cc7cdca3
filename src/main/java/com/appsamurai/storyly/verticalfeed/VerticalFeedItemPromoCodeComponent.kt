package com.appsamurai.storyly.verticalfeed

/**
 * Contains `Promocode` component's information.
 *
 * @property id `Promocode` component's id.
 * @property text `Promocode` component's text.
 */
data class VerticalFeedItemPromoCodeComponent(
    override val id: String,
    val text: String,
    override val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.PromoCode,
    customPayload = customPayload
)
