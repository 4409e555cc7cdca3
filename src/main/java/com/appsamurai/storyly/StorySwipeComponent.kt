/*
 * Holds a swipe-action story component: its text, an optional action URL, optional products and
 * custom payload.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

/**
 * The parent is given the same id and payload, with type SwipeAction.
 */
internal data class StorySwipeComponent(
    override val id: String,
    val text: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?,
    override val customPayload: String?
) : StoryComponent(id = id, type = StoryComponentType.SwipeAction, customPayload = customPayload)
