/*
 * Optional nudge frequency, max and start settings; each stays null when its key is absent.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.Serializable

@Serializable
internal data class StorylyNudgeSettings(
    val frequency: Int? = null,
    val max: Int? = null,
    val start: Int? = null,
)
