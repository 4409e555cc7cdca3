package com.appsamurai.storyly.verticalfeed

/**
 * Contains `Quiz` component's information.
 *
 * @property id `Quiz` component's id.
 * @property title `Quiz` component's title.
 * @property options `Quiz` component's options.
 * @property rightAnswerIndex `Quiz` component's right answer index.
 * @property selectedOptionIndex `Quiz` component's selected option index.
 */
data class VerticalFeedItemQuizComponent(
    override val id: String,
    val title: String,
    val options: List<String>,
    val rightAnswerIndex: Int?,
    val selectedOptionIndex: Int,
    override val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.Quiz,
    customPayload = customPayload
)
