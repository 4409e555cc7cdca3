package com.appsamurai.storyly.data.managers.conditional

/**
 * Conditional state of one interactive, keyed elsewhere by interactive key.
 */
internal data class ConditionalInteractive(
    // poll, quiz, image_quiz etc
    var type: String?,
    // null if no interaction, 0 if positive, 1 if negative
    var reaction: Int?,
    val affectedStories: MutableSet<StoryIndex>,
) {
    /**
     * Copies the affected set with new StoryIndex objects, so changing the copy's set never alters
     * the original.
     */
    fun deepCopy(): ConditionalInteractive =
        ConditionalInteractive(
            type,
            reaction,
            affectedStories.map { StoryIndex(it.groupId, it.storyId) }.toMutableSet()
        )
}
