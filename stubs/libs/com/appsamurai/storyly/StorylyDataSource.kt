// Stand-in for the stories SDK's StorylyDataSource (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

/** Where loaded story groups came from. */
enum class StorylyDataSource {
    /** Held on the device, not fetched from the stories service. */
    Local,
}
