/*
 * Function object that hands each group item it receives to trackAdView on the presenter view's
 * adViewManager.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.StorylyGroupItem

internal class AdViewHandler(
    val presenterView: StorylyVerticalFeedPresenterView
) : (reelsGroupItem: StorylyGroupItem) -> Unit {
    override fun invoke(reelsGroupItem: StorylyGroupItem) {
        presenterView.adViewManager.trackAdView(
            groupItem = reelsGroupItem
        )
    }
}
