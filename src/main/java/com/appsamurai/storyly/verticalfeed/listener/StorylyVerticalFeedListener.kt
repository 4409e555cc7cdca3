package com.appsamurai.storyly.verticalfeed.listener

import com.appsamurai.storyly.StorylyDataSource
import com.appsamurai.storyly.analytics.VerticalFeedEvent
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroup
import com.appsamurai.storyly.verticalfeed.VerticalFeedItem
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemComponent
import com.appsamurai.storyly.verticalfeed.core.STRVerticalFeedView

/**
 * Callbacks for the vertical feed view. Every method has an empty default body, so implementers
 * override only the events they need. Errors arrive as message strings rather than exceptions.
 */
interface StorylyVerticalFeedListener {

    /**
     * This event method will be triggered when the vertical feed load is completed.
     *
     * @param view STRVerticalFeedView
     * @param feedGroupList List<VerticalFeedGroup>
     * @param dataSource StorylyDataSource
     */
    fun verticalFeedLoaded(view: STRVerticalFeedView, feedGroupList: List<VerticalFeedGroup>, dataSource: StorylyDataSource) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed load is failed.
     *
     * @param view STRVerticalFeedView
     * @param errorMessage String
     */
    fun verticalFeedLoadFailed(view: STRVerticalFeedView, errorMessage: String) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed is shown.
     *
     * @param view STRVerticalFeedView
     */
    fun verticalFeedShown(view: STRVerticalFeedView) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed show is failed.
     *
     * @param view STRVerticalFeedView
     * @param errorMessage String
     */
    fun verticalFeedShowFailed(view: STRVerticalFeedView, errorMessage: String) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed is dismissed.
     *
     * @param view STRVerticalFeedView
     */
    fun verticalFeedDismissed(view: STRVerticalFeedView) {
        // no-op
    }

    /**
     * This event method will be triggered when the user interacts with vertical feed item.
     *
     * @param view STRVerticalFeedView
     * @param feedGroup VerticalFeedGroup
     * @param feedItem VerticalFeedItem
     * @param feedItemComponent VerticalFeedItemComponent
     */
    fun verticalFeedUserInteracted(view: STRVerticalFeedView, feedGroup: VerticalFeedGroup, feedItem: VerticalFeedItem, feedItemComponent: VerticalFeedItemComponent) {
        // no-op
    }

    /**
     * This event method will be triggered when the user clicks on action button of vertical feed item.
     *
     * @param view STRVerticalFeedView
     * @param feedItem VerticalFeedItem
     */
    fun verticalFeedActionClicked(view: STRVerticalFeedView, feedItem: VerticalFeedItem) {
        // no-op
    }

    /**
     * This event method gives information about vertical feed events.
     *
     * @param view STRVerticalFeedView
     * @param event VerticalFeedEvent
     * @param feedGroup VerticalFeedGroup
     * @param feedItem VerticalFeedItem
     * @param feedItemComponent VerticalFeedItemComponent
     */
    fun verticalFeedEvent(view: STRVerticalFeedView, event: VerticalFeedEvent, feedGroup: VerticalFeedGroup?, feedItem: VerticalFeedItem?, feedItemComponent: VerticalFeedItemComponent?) {
        // no-op
    }
}
