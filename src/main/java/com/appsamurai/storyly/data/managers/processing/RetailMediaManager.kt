/*
 * Fetches retail media items for the topics of sponsored story groups and writes them, with group
 * titles and icons, into the widget data. loadRetailMedia collects the topics and launches one job
 * whose result goes through applyMedia and is reported to the onAdsLoaded or onError callbacks set
 * beforehand. Only the newest job is kept, so a new load or cancelLoading drops an older result.
 */
package com.appsamurai.storyly.data.managers.processing

import android.content.Context
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.data.StoryGroup
import com.appsamurai.storyly.retailmedia.StorylyRetailMedia
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig
import com.appsamurai.storyly.retailmedia.layer.RetailMediaPlaceholders
import com.appsamurai.storyly.retailmedia.model.RetailMediaAdsResult
import com.appsamurai.storyly.retailmedia.model.RetailMediaItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class RetailMediaManager(context: Context, dispatcher: CoroutineDispatcher) {
    private var job: Job? = null
    internal val retailMedia: StorylyRetailMedia by lazy { StorylyRetailMedia(context) }
    /**
     * With a SupervisorJob, a failing load does not cancel the scope, so later loads can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    private var onAdsLoaded: (() -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    fun setOnAdsLoaded(callback: (() -> Unit)?) { onAdsLoaded = callback }
    fun setOnError(callback: ((String) -> Unit)?) { onError = callback }

    fun cancelLoading() {
        job?.cancel()
        job = null
    }

    fun loadRetailMedia(widgetData: StoryGroup, config: STRRetailMediaConfig?) {
        // Without a config, or with no sponsored topics below, any running load is cancelled and
        // nothing is fetched.
        if (config == null) {
            cancelLoading()
            return
        }

        // Example: sponsored groups with topics a, b, a and one null topic give [a, b]; groups of
        // other types are ignored.
        val topics = widgetData.storyGroups
            .filter { it.type == StoryGroupType.Sponsored }
            .mapNotNull { it.topic }
            .distinct()

        if (topics.isEmpty()) {
            cancelLoading()
            return
        }

        // Cancelling the previous job makes its isActive check fail, so its stale result is never
        // applied.
        job?.cancel()
        job = scope.launch {
            val result = retailMedia.getMedia(topics, config)
            // Drop the result if this load was cancelled meanwhile
            if (!isActive) return@launch
            // A Fail reports its message and counts as no change; a Success counts only if
            // applyMedia altered the data.
            val changed = when (result) {
                is RetailMediaAdsResult.Success -> applyMedia(widgetData, result.mediaByTopic)
                is RetailMediaAdsResult.Fail -> {
                    onError?.invoke(result.errorMessage)
                    false
                }
            }
            // Callbacks run on the dispatcher passed to the constructor.
            if (changed) onAdsLoaded?.invoke()
        }
    }

    /**
     * Mutates widgetData in place and returns true if any story got an item or any group text
     * changed.
     */
    fun applyMedia(
        widgetData: StoryGroup,
        mediaByTopic: Map<String, List<RetailMediaItem>>
    ): Boolean {
        // Queues are copies, so removing items leaves mediaByTopic untouched. Example: topic a
        // with items [x, y] and three sponsored stories of topic a gives x, y and nothing to the
        // third.
        val dequeueByTopic = mediaByTopic.mapValuesTo(mutableMapOf()) { ArrayDeque(it.value) }
        var changed = false

        // Hand out the items of each topic, in order, to the sponsored stories of that topic
        widgetData.storyGroups
            .asSequence()
            .filter { it.type == com.appsamurai.storyly.StoryGroupType.Sponsored }
            .flatMap { it.stories.asSequence() }
            .forEach { story ->
                val item = dequeueByTopic[story.topic]?.removeFirstOrNull() ?: return@forEach
                story.retailMediaItem = item
                story.isRetailMediaPending = false
                // A null groupTitle replaces the placeholder with an empty string.
                val newText = story.title.replace(
                    RetailMediaPlaceholders.RETAIL_GROUP_TITLE_PLACEHOLDER,
                    item.groupTitle.orEmpty()
                )
                if (newText != story.title) story.title = newText
                // Assigning an item counts as a change even when the title stays the same.
                changed = true
            }

        // Fill the group placeholders from the first story that received an item
        widgetData.storyGroups
            .asSequence()
            .filter { it.type == com.appsamurai.storyly.StoryGroupType.Sponsored }
            .forEach { group ->
                val item = group.stories.firstNotNullOfOrNull { it.retailMediaItem } ?: return@forEach
                var groupChanged = false

                val newTitle = group.title.replace(
                    RetailMediaPlaceholders.RETAIL_GROUP_TITLE_PLACEHOLDER,
                    item.groupTitle.orEmpty()
                )
                if (newTitle != group.title) {
                    group.title = newTitle
                    groupChanged = true
                }

                val iconUrl = group.iconUrl
                // A null iconUrl is left untouched.
                if (iconUrl != null) {
                    val newIcon = iconUrl.replace(
                        RetailMediaPlaceholders.RETAIL_GROUP_ICON_PLACEHOLDER,
                        item.groupIconUrl.orEmpty()
                    )
                    if (newIcon != group.iconUrl) {
                        group.iconUrl = newIcon
                        groupChanged = true
                    }
                }

                if (groupChanged) changed = true
            }

        return changed
    }
}
