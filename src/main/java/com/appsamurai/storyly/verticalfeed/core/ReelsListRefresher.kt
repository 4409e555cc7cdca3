package com.appsamurai.storyly.verticalfeed.core

/**
 * Reports impressions of the reels list of [STRVerticalFeedView], if it exists.
 */
internal class ReelsListRefresher(
    private val feedView: STRVerticalFeedView
) : () -> Unit {

    override fun invoke() {
        // Does nothing while the reels list recycler view is null.
        feedView._reelsListRecyclerView?.reportImpressions()
    }

}
