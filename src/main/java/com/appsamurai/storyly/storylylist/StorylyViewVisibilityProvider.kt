/*
 * Asks the list's visibility check and gives null when none is set.
 */
package com.appsamurai.storyly.storylylist

internal class StorylyViewVisibilityProvider(private val listView: StorylyListRecyclerView) : () -> Boolean? {

    override fun invoke(): Boolean? {
        return listView.onStorylyViewVisibilityCheck?.invoke()
    }
}
