package com.appsamurai.storyly.verticalfeed.listener

import com.appsamurai.storyly.StorylyDataSource
import com.appsamurai.storyly.analytics.VerticalFeedEvent
import com.appsamurai.storyly.verticalfeed.StorylyVerticalFeedPresenterView
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroup
import com.appsamurai.storyly.verticalfeed.VerticalFeedItem
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemComponent

/**
 * Callbacks for the vertical feed presenter view, matching the view listener event for event.
 * Every method has an empty default body, so an implementation can stay partial. Failures are
 * reported as message strings, and verticalFeedEvent may pass null group, item or component when
 * an event has no such context.
 */
interface StorylyVerticalFeedPresenterListener {

    /**
     * This event method will be triggered when the vertical feed load is completed.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param feedGroupList List<VerticalFeedGroup>
     * @param dataSource StorylyDataSource
     */
    fun verticalFeedLoaded(
        view: StorylyVerticalFeedPresenterView,
        feedGroupList: List<VerticalFeedGroup>,
        dataSource: StorylyDataSource
    ) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed load is failed.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param errorMessage String
     */
    fun verticalFeedLoadFailed(
        view: StorylyVerticalFeedPresenterView,
        errorMessage: String
    ) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed is shown.
     *
     * @param view StorylyVerticalFeedPresenterView
     */
    fun verticalFeedShown(view: StorylyVerticalFeedPresenterView) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed show is failed.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param errorMessage String
     */
    fun verticalFeedShowFailed(
        view: StorylyVerticalFeedPresenterView,
        errorMessage: String
    ) {
        // no-op
    }

    /**
     * This event method will be triggered when the vertical feed is dismissed.
     *
     * @param view StorylyVerticalFeedPresenterView
     */
    fun verticalFeedDismissed(view: StorylyVerticalFeedPresenterView) {
        // no-op
    }

    /**
     * This event method will be triggered when the user interacts with vertical feed item.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param feedGroup VerticalFeedGroup
     * @param feedItem VerticalFeedItem
     * @param feedItemComponent VerticalFeedItemComponent
     */
    fun verticalFeedUserInteracted(
        view: StorylyVerticalFeedPresenterView,
        feedGroup: VerticalFeedGroup,
        feedItem: VerticalFeedItem,
        feedItemComponent: VerticalFeedItemComponent
    ) {
        // no-op
    }

    /**
     * This event method will be triggered when the user clicks on action button of vertical feed item.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param feedItem VerticalFeedItem
     */
    fun verticalFeedActionClicked(
        view: StorylyVerticalFeedPresenterView,
        feedItem: VerticalFeedItem
    ) {
        // no-op
    }

    /**
     * This event method gives information about vertical feed events.
     *
     * @param view StorylyVerticalFeedPresenterView
     * @param event VerticalFeedEvent
     * @param feedGroup VerticalFeedGroup
     * @param feedItem VerticalFeedItem
     * @param feedItemComponent VerticalFeedItemComponent
     */
    fun verticalFeedEvent(
        view: StorylyVerticalFeedPresenterView,
        event: VerticalFeedEvent,
        feedGroup: VerticalFeedGroup?,
        feedItem: VerticalFeedItem?,
        feedItemComponent: VerticalFeedItemComponent?
    ) {
        // no-op
    }
}
