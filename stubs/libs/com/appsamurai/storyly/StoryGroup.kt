// Stand-in for the stories SDK's StoryGroup (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

/** One circle of the story bar, grouping stories; the app only counts them. */
class StoryGroup
