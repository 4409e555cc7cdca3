/*
 * Adapts a StorylyListRecyclerView into a one-argument function that passes each group item to
 * handleGroupItem.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.data.StorylyGroupItem

internal class StorylyListRecyclerViewLambda(private val recyclerView: StorylyListRecyclerView) :
    Function1<StorylyGroupItem, Unit> {

    override fun invoke(p1: StorylyGroupItem) = recyclerView.handleGroupItem(p1)
}
