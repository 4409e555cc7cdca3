// Stand-in for the stories SDK's StorylyConfig (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly.config

import com.appsamurai.storyly.config.styling.group.StorylyStoryGroupStyling

/** How a story bar looks and what it tells the stories service about the user. */
class StorylyConfig private constructor(
    val storyGroupStyling: StorylyStoryGroupStyling,
    val userData: Map<String, String>,
) {
    /** Collects the settings; unset ones keep the default styling and no user data. */
    class Builder {
        private var storyGroupStyling: StorylyStoryGroupStyling = StorylyStoryGroupStyling.Builder().build()
        private var userData: Map<String, String> = emptyMap()

        fun setStoryGroupStyling(styling: StorylyStoryGroupStyling): Builder = apply { storyGroupStyling = styling }

        fun setUserData(data: Map<String, String>): Builder = apply { userData = data }

        fun build(): StorylyConfig = StorylyConfig(storyGroupStyling, userData)
    }
}
