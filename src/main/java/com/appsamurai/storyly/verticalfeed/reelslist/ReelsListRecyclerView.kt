/*
 * Shows story groups as a scrolling grid or row, with each cell bound to one group item, and
 * drives impression tracking and inline video playback from what is on screen. Data comes in
 * through setStorylyAdapterData, which copies the items into ItemAdapter; its observable property
 * runs a DiffUtil pass, or, if a layout pass is running, the list waits in
 * pendingStorylyGroupItems. When layout finishes or scrolling stops, the visible adapter positions
 * are collected and passed to the impression manager and the video player. The layout manager,
 * scroll listener and adapter share the lazily built player and the pending list.
 */
package com.appsamurai.storyly.verticalfeed.reelslist

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.ImpressionManager
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.storylylist.VideoPlayerController
import com.appsamurai.storyly.util.LayoutDirectionUtil
import com.appsamurai.storyly.util.ui.TouchListener
import com.appsamurai.storyly.util.ui.ViewAccessibility
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import kotlin.properties.Delegates

@SuppressLint("ViewConstructor")
internal class ReelsListRecyclerView(
    context: Context,
    private val config: StorylyVerticalFeedConfig,
    private val setting: ReelsListSettings,
    private val storylyTracker: AnalyticsTracker,
    private val localizationManager: LocalizationManager
) : RecyclerView(context) {
    interface ItemAdapterMarker

    /**
     * Built on first use with a visibility check bound to this view, so impressions can be checked
     * against the list itself.
     */
    private val storyGroupImpressionManager: ImpressionManager by lazy {
        ImpressionManager(storylyTracker).apply {
            visibilityCheck = ImpressionVisibilityCheck(this@ReelsListRecyclerView)
        }
    }

    /**
     * Built lazily, so no player exists until layout completes or scrolling first goes idle; its
     * stop, size-change and factory callbacks all get this view.
     */
    private val storyGroupVideoPlayer: VideoPlayerController by lazy {
        VideoPlayerController(context).apply {
            createPlayer()
            itemDurationMs = null
            skipUnplayable = true
            onStopCallback = StoryGroupStopCallback(this@ReelsListRecyclerView, this)
            onVideoSizeChanged = VideoSizeChangeListener(this@ReelsListRecyclerView)
            playerFactory = VideoPlayerFactory(this@ReelsListRecyclerView)
        }
    }

    /**
     * Assigned in init before it is used as the adapter; the storylyGroupItems getter reads from
     * it.
     */
    private var groupAdapter: ItemAdapter

    init {
        layoutParams = if (setting.layoutSettings().orientation() == StoryGroupListOrientation.Horizontal) {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        } else {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        id = R.id.st_storyly_list_recycler_view
        setBackgroundColor(Color.TRANSPARENT)
        setHasFixedSize(true)
        groupAdapter = ItemAdapter().apply {
            // Until the adapter holds items, RecyclerView holds back any saved scroll state rather
            // than applying it to an empty list.
            stateRestorationPolicy = Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        }
        layoutManager = object : GridLayoutManager(context, setting.layoutSettings().spanCount()) {
            // Returning false tells RecyclerView to skip the predictive pre-layout pass for item
            // animations.
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }

            override fun getReverseLayout(): Boolean {
                return true
            }

            // Playback starts here only when no item is current, so a layout during idle does not
            // restart a video already playing. A list queued during layout is applied last, after
            // this pass has ended.
            override fun onLayoutCompleted(state: State?) {
                super.onLayoutCompleted(state)
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportImpressions()
                    if (storyGroupVideoPlayer.currentItem == null)
                        storyGroupVideoPlayer.startPlayback(getFirstFocusableGroupItem(), getVisibleStorylyGroupItems())
                }
                val pending = pendingStorylyGroupItems
                if (pending != null) {
                    pendingStorylyGroupItems = null
                    setStorylyAdapterData(pending)
                }
            }

            // DiffUtil runs with move detection, so moves can reorder what is visible, and
            // playback is picked again from the new first visible video item.
            override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
                super.onItemsMoved(recyclerView, from, to, itemCount)
                storyGroupVideoPlayer.startPlayback(getFirstFocusableGroupItem(), getVisibleStorylyGroupItems())
            }
        }.apply {
            orientation =
                if (setting.layoutSettings().orientation() == StoryGroupListOrientation.Horizontal)
                    LinearLayoutManager.HORIZONTAL
                else
                    LinearLayoutManager.VERTICAL
        }
        addItemDecoration(SpacingItemDecoration())

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        adapter = groupAdapter
        layoutDirection = config.layoutDirection.layoutDirection
        clipToPadding = false

        if (setting.layoutSettings().orientation() == StoryGroupListOrientation.Horizontal) {
            if (LayoutDirectionUtil.isRtl(this)) {
                // setPadding takes absolute left and right, so in RTL the end padding goes on the
                // left and the start padding on the right.
                setPadding(
                    setting.layoutSettings().paddingEnd(),
                    0,
                    setting.layoutSettings().paddingStart(),
                    0
                )
            } else {
                setPadding(
                    setting.layoutSettings().paddingStart(),
                    0,
                    setting.layoutSettings().paddingEnd(),
                    0
                )
            }
        } else {
            setPadding(
                0,
                setting.layoutSettings().paddingTop(),
                0,
                setting.layoutSettings().paddingBottom()
            )
        }

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Impressions are reported and playback is chosen only once the list has
                    // stopped, never for each scroll step.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        reportImpressions()
                        storyGroupVideoPlayer.startPlayback(getFirstFocusableGroupItem(), getVisibleStorylyGroupItems())
                    }
                }
            }
        })
    }

    /**
     * Given the clicked group and its index in storylyGroupItems, or -1 if the id is not found; it
     * is called after the Selected event is tracked.
     */
    internal var onStorylyGroupSelected: ((StorylyGroupItem, Int) -> Unit)? = null
    internal var onVisibilityCheck: (() -> Boolean)? = null

    /**
     * Called after every impression report, whether or not any item is visible.
     */
    internal var onBarViewed: (() -> Unit)? = null

    /**
     * Holds a list that arrived while RecyclerView was computing a layout, when adapter updates
     * are not allowed; it is cleared once applied.
     */
    private var pendingStorylyGroupItems: List<StorylyGroupItem?>? = null

    /**
     * Keeps children whose on-screen rect overlaps this view's on-screen rect, maps them to
     * adapter positions and drops NO_POSITION, which a child has while it is being removed.
     * Sorting by position makes the result follow adapter order, not child order, so "first" means
     * the lowest visible position.
     */
    private fun getVisibleStorylyGroupItems(): List<StorylyGroupItem> {
        val parentRect = Rect()
        getGlobalVisibleRect(parentRect)

        return (0 until childCount)
            .map { getChildAt(it) }
            .mapNotNull { child ->
                child?.takeIf {
                    val childRect = Rect()
                    it.getGlobalVisibleRect(childRect) && Rect.intersects(parentRect, childRect)
                }?.run { getChildAdapterPosition(this) }
                    ?.takeIf { it != RecyclerView.NO_POSITION }
            }
            .sorted()
            .mapNotNull { position ->
                storylyGroupItems.getOrNull(position)
            }
    }

    /**
     * For example, if visible positions 2, 3 and 4 hold items whose videoUrl is null, set and set,
     * position 3 is returned; null if none has a video.
     */
    internal fun getFirstFocusableGroupItem(): StorylyGroupItem? {
        return getVisibleStorylyGroupItems().firstOrNull {
            it.videoUrl != null
        }
    }

    internal fun getStoryGroupView(storylyGroupItem: StorylyGroupItem?): ReelsListItemView? {
        // Matching is by id; with no match the position is -1 and the lookup is expected to find
        // no holder.
        val position = storylyGroupItems.indexOfFirst { it?.id == storylyGroupItem?.id }
        val itemView = findViewHolderForAdapterPosition(position)?.itemView
        // Null unless the holder is bound and its cell wraps a ReelsListItemView.
        return (itemView as? ReelsListItemView2)?.storyGroupView as? ReelsListItemView
    }

    fun pauseVideos() {
        storyGroupVideoPlayer.pause()
    }

    fun resumeVideos() {
        storyGroupVideoPlayer.resume()
    }

    fun startVideos() {
        storyGroupVideoPlayer.start()
    }

    /**
     * Uses the current on-screen items, so calling it mid-layout or mid-scroll reports whatever is
     * visible at that moment.
     */
    fun reportImpressions() {
        storyGroupImpressionManager.trackVisibleItems(getVisibleStorylyGroupItems())
        onBarViewed?.invoke()
    }

    internal val storylyGroupItems: List<StorylyGroupItem?>
        get() = groupAdapter.storylyGroupItems

    internal fun setStorylyAdapterData(storylyGroupItems: List<StorylyGroupItem?>) {
        // Changing adapter data during a layout pass is not allowed, so the list is queued for
        // onLayoutCompleted.
        if (isComputingLayout) {
            // Applied once the current layout pass completes
            pendingStorylyGroupItems = storylyGroupItems
            return
        }
        pendingStorylyGroupItems = null
        // Each item goes through deepCopy before it is stored, and assigning the property sets off
        // the diff in ItemAdapter.
        groupAdapter.storylyGroupItems = storylyGroupItems.map { it?.deepCopy() }
    }

    inner class SpacingItemDecoration : ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: State
        ) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val totalCount = config.bar.section
            val horizontalSpaceBetweenItems = config.bar.horizontalPaddingBetweenItems
            val verticalSpaceBetweenItems = config.bar.verticalPaddingBetweenItems

            // x is the item's slot within a group of section items; the gap is divided so each
            // slot gets the same total. For example, section 3 and spacing 12: slot 0 gets 0 and
            // 8, slot 1 gets 4 and 4, slot 2 gets 8 and 0.
            val x = itemPosition % config.bar.section

            if (setting.listStyle.orientation == StoryGroupListOrientation.Horizontal) {
                outRect.top = (x * verticalSpaceBetweenItems) / totalCount
                outRect.bottom = verticalSpaceBetweenItems - ((x + 1) * verticalSpaceBetweenItems) / totalCount
                // Positions below section get no gap along the scroll axis; each later one gets
                // the full gap on its right, or its left in RTL.
                if (itemPosition >= totalCount) {
                    if (LayoutDirectionUtil.isRtl(this@ReelsListRecyclerView)) {
                        outRect.left = horizontalSpaceBetweenItems
                    } else {
                        outRect.right = horizontalSpaceBetweenItems
                    }
                }
            } else {
                // In RTL the same split runs from the right edge, so slot 0 has no gap on its
                // right.
                if (LayoutDirectionUtil.isRtl(this@ReelsListRecyclerView)) {
                    outRect.right = (x * horizontalSpaceBetweenItems) / totalCount
                    outRect.left = horizontalSpaceBetweenItems - ((x + 1) * horizontalSpaceBetweenItems) / totalCount
                } else {
                    outRect.left = (x * horizontalSpaceBetweenItems) / totalCount
                    outRect.right = horizontalSpaceBetweenItems - ((x + 1) * horizontalSpaceBetweenItems) / totalCount
                }
                // Positions past the first section get the full vertical gap above them.
                if (itemPosition >= totalCount) {
                    outRect.top = verticalSpaceBetweenItems
                }
            }
        }
    }

    inner class ItemAdapter :
        RecyclerView.Adapter<ItemAdapter.GroupViewHolder>(), ItemAdapterMarker {

        /**
         * Starts as four null placeholders. An equal list skips the diff but still applies any
         * queued list, so a queued list is not left waiting when nothing changed.
         */
        internal var storylyGroupItems: List<StorylyGroupItem?> by Delegates.observable(List(4) { null }) { _, oldList, newList ->
            if (areListsEqual(oldList, newList)) {
                pendingStorylyGroupItems?.let { pending ->
                    pendingStorylyGroupItems = null
                    setStorylyAdapterData(pending)
                }
                return@observable
            }

            // The layout manager state is saved before the diff and restored after it, so inserts
            // and removals do not move the scroll position.
            val savedLayoutState = layoutManager?.onSaveInstanceState()
            DiffUtil.calculateDiff(ItemDiffCallback(oldList, newList, this), true)
                .dispatchUpdatesTo(groupAdapter)
            layoutManager?.onRestoreInstanceState(savedLayoutState)
        }

        /**
         * For example, maxItemCount 10 with 4 items gives 4; maxItemCount 2 gives 2; null gives 4.
         */
        override fun getItemCount(): Int {
            // maxItemCount caps the list size. It never raises the count above the number of
            // items in storylyGroupItems.
            return config.maxItemCount?.coerceAtMost(storylyGroupItems.size) ?: storylyGroupItems.size
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val cell = holder.itemView
            // Holders are always made with ReelsListItemView2 in createGroupViewHolder; any other
            // cell type is left unbound.
            val unreleasedCell = (cell as? ReelsListItemView2)
                ?: return

            // A null entry is bound as null, so a placeholder slot clears the cell's item.
            val item = storylyGroupItems[position]
            (unreleasedCell.storyGroupView as? ReelsListItemView)?.storylyGroupItem = item
            unreleasedCell.storylyGroupItem = item
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            return createGroupViewHolder(parent)
        }

        override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
            super.onViewDetachedFromWindow(holder)
            val cell = holder.itemView
            val unreleasedCell = (cell as? ReelsListItemView2)
                ?: return

            (unreleasedCell.storyGroupView as? ReelsListItemView)?.onDetach()
            // The detached cell's item goes to the player's refreshIfCurrent, which the player
            // checks against its current item.
            unreleasedCell.storylyGroupItem?.let { item ->
                storyGroupVideoPlayer.refreshIfCurrent(item)
            }
        }

        /**
         * Creates a view holder wrapping a new group item view
         */
        fun createGroupViewHolder(parent: ViewGroup): GroupViewHolder {
            val viewHolder = GroupViewHolder(
                ReelsListItemView2(parent.context, null, 0, config, setting).apply {
                    // The click handler reads the cell's item when clicked, not when created, so
                    // recycled cells report the item they now hold.
                    setOnClickListener { view ->
                        onGroupClick(
                            this,
                            this@ReelsListRecyclerView,
                            view
                        )
                    }

                    val touchListener = GroupTouchHandler(this@ItemAdapter)
                    ViewAccessibility.setTouchListener(
                        this@apply,
                        TouchListener(touchListener)
                    )
                }
            )
            return viewHolder
        }

        private fun onGroupClick(
            storylyGroupView: ReelsListItemView2,
            listView: ReelsListRecyclerView,
            view: View
        ) {
            val storylyGroupItem = storylyGroupView.storylyGroupItem
            storylyGroupItem ?: return

            val clickedItemIndex = storylyGroupItems.indexOfFirst { it?.id == storylyGroupItem.id }
            // The story sent with the event is the one at the group's startStoryIndex.
            val story = storylyGroupItem.stories[storylyGroupItem.startStoryIndex()]

            // The Selected event is tracked even if no selection callback is set.
            listView.storylyTracker.track(
                event = AnalyticsEvent.Selected,
                storyGroup = storylyGroupItem,
                story = story
            )

            listView.onStorylyGroupSelected ?: return
            listView.onStorylyGroupSelected?.invoke(storylyGroupItem, clickedItemIndex)
        }

        inner class GroupViewHolder(ReelsListView: ReelsListItemView2) :
            RecyclerView.ViewHolder(ReelsListView)

        /**
         * Lists count as equal only if they are the same size and every pair at the same index
         * passes areGroupsEqual.
         */
        private fun areListsEqual(oldList: List<StorylyGroupItem?>, newList: List<StorylyGroupItem?>): Boolean {
            if (oldList.size != newList.size) return false

            for (i in oldList.indices) {
                val oldItem = oldList[i]
                val newItem = newList[i]

                if (!areGroupsEqual(oldItem, newItem)) {
                    return false
                }
            }

            return true
        }

        /**
         * Two nulls count as equal; a null and a non-null are equal only if every compared field
         * of the non-null item is null. Fields not listed here never trigger a diff.
         */
        fun areGroupsEqual(old: StorylyGroupItem?, new: StorylyGroupItem?): Boolean {
            return old?.id == new?.id &&
                    old?.seen == new?.seen &&
                    old?.title == new?.title &&
                    old?.iconUrl == new?.iconUrl &&
                    old?.videoUrl == new?.videoUrl &&
                    old?.thumbnailUrl == new?.thumbnailUrl &&
                    old?.pinned == new?.pinned
        }
    }
}
