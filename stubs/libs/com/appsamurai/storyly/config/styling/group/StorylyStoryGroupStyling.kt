// Stand-in for the stories SDK's StorylyStoryGroupStyling (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly.config.styling.group

import android.graphics.Color
import androidx.annotation.ColorInt

/** How the story bar's circles look: whether titles show, and their colours before and after seen. */
class StorylyStoryGroupStyling private constructor(
    val titleVisible: Boolean,
    @ColorInt val titleNotSeenColor: Int,
    @ColorInt val titleSeenColor: Int,
) {
    /** Collects the styling; by default titles show, black whether seen or not. */
    class Builder {
        private var titleVisible: Boolean = true
        @ColorInt
        private var titleNotSeenColor: Int = Color.BLACK
        @ColorInt
        private var titleSeenColor: Int = Color.BLACK

        fun setTitleVisibility(isVisible: Boolean): Builder = apply { titleVisible = isVisible }

        fun setTitleNotSeenColor(@ColorInt color: Int): Builder = apply { titleNotSeenColor = color }

        fun setTitleSeenColor(@ColorInt color: Int): Builder = apply { titleSeenColor = color }

        fun build(): StorylyStoryGroupStyling = StorylyStoryGroupStyling(titleVisible, titleNotSeenColor, titleSeenColor)
    }
}
