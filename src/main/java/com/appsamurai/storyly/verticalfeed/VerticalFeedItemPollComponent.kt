package com.appsamurai.storyly.verticalfeed

/**
 * Contains `Poll` component's information.
 *
 * @property id `Poll` component's id.
 * @property title `Poll` component's title.
 * @property options `Poll` component's options.
 * @property selectedOptionIndex `Poll` component's selected option index.
 */
data class VerticalFeedItemPollComponent(
    override val id: String,
    val title: String,
    val options: List<String>,
    val selectedOptionIndex: Int,
    override val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.Poll,
    customPayload = customPayload
)
