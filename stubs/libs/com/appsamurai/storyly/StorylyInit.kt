// Stand-in for the stories SDK's StorylyInit (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

import com.appsamurai.storyly.config.StorylyConfig

/** What a [StorylyView] loads: the stories of the app's token, shown with [config]. */
class StorylyInit(
    val storylyId: String,
    val config: StorylyConfig,
)
