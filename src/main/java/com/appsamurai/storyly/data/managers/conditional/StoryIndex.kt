/*
 * Identifies one story by group id and story id; equality compares both.
 */
package com.appsamurai.storyly.data.managers.conditional

internal data class StoryIndex(
    val groupId: String,
    val storyId: String
)
