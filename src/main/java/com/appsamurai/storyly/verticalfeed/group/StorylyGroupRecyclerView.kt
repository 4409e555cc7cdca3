/*
 * Shows story groups as full-screen vertical pages, one ReelsGroupView per group, with a snap
 * helper so that one page settles at a time. The group list feeds GroupAdapter, which binds each
 * item into a page but starts playback only when that page is attached, and resets it when it is
 * detached. Scroll-state changes drive selection: dragging pauses the current page, and a settled
 * fling moves selectedStorylyGroupIndex and logs a swipe event. The index setter then stops the
 * old page, scrolls to the new one and notifies it. The tracker and the callbacks are lateinit
 * fields that must be assigned before the adapter builds its first page, because each page copies
 * them when it is created.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.LayoutDirectionUtil
import com.appsamurai.storyly.util.getOrNullAt
import com.appsamurai.storyly.util.ui.ViewUtils
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlin.properties.Delegates

@SuppressLint("ViewConstructor")
internal class StorylyGroupRecyclerView(
    context: Context,
    private val config: StorylyVerticalFeedConfig,
    private val localizationManager: LocalizationManager,
) : RecyclerView(context) {

    // Refreshes the pages whenever the group list is replaced
    var storylyGroupItems: MutableList<StorylyGroupItem> by Delegates.observable<MutableList<StorylyGroupItem>>(
        ArrayList(),
    ) { _, _, _ ->
        adapter?.notifyDataSetChanged()
    }
    /**
     * The lazy instance is kept so that the selectedStorylyGroupIndex setter can reattach the same
     * manager after clearOnMainThread has set layoutManager to null.
     */
    private val linearLayoutManager by lazy {
        GroupLinearLayoutManager(context)
    }

    init {
        id = R.id.st_storyly_group_recycler_view

        setBackgroundColor(Color.TRANSPARENT)
        setHasFixedSize(true)
        // With a view cache of zero, pages that scroll away are not held ready to reappear, so a
        // page that comes back is bound again through onBindViewHolder.
        setItemViewCacheSize(0)

        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        contentDescription = ""

        layoutManager = linearLayoutManager
        verticalScrollBarEnabled = false
        horizontalScrollBarEnabled = false

        // The adapter is assigned after layoutManager, so the pages it creates are laid out by the
        // vertical GroupLinearLayoutManager.
        adapter = GroupAdapter()

        // The snap helper brings each fling to rest on a single page, which lets
        // onScrollStateChanged treat one visible position as the newly chosen group.
        PagerSnapHelper().attachToRecyclerView(this)
        layoutDirection = config.layoutDirection.layoutDirection

        // The insets listener is installed only on API 35 and later. Below that level, the view
        // keeps its default inset handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(this, ::applyWindowInsets)
        }
    }

    interface GroupAdapterContract

    inner class GroupAdapter : Adapter<ViewHolder>(), GroupAdapterContract {
        override fun getItemCount(): Int = storylyGroupItems.size

        /**
         * Binding only stores the item in tempStorylyGroupItem; playback does not begin until
         * onViewAttachedToWindow copies it into storylyGroupItem. For a position past the end of
         * the list, getOrNullAt stores null.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder as GroupViewHolder).groupView.storylyGroupItems = storylyGroupItems
            holder.groupView.tempStorylyGroupItem = storylyGroupItems.getOrNullAt(position)
            holder.groupView.cart = cart
        }

        /**
         * Each callback is read at creation time, so reading an unassigned lateinit callback or
         * storylyTracker here throws. Assigning a new callback later does not reach pages that
         * already exist.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val groupView = ReelsGroupView(
                context = parent.context,
                storylyTracker = storylyTracker,
                config = config,
                localizationManager = localizationManager,
            )
            groupView.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
            )
            groupView.onClosed = OnClosedListener(this@StorylyGroupRecyclerView)
            groupView.onBottomSheetDrag = OnBottomSheetDragListener(this@StorylyGroupRecyclerView)
            groupView.onDismissed = OnDismissedListener(this@StorylyGroupRecyclerView)
            groupView.onStorylyActionClicked = onStorylyActionClicked
            groupView.onStoryLayerInteraction = onStoryLayerInteraction
            groupView.onStoryConditionCheck = onStoryConditionCheck
            groupView.onProductsRequested = onProductsRequested
            groupView.onWishlistUpdate = onWishlistUpdate
            groupView.onStorylyGroupStart = onStorylyGroupStart

            return GroupViewHolder(groupView)
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            holder as GroupViewHolder
            super.onViewAttachedToWindow(holder)

            // Attaching promotes the item stored during binding and starts playback, so a page
            // begins playing only once it is on screen.
            holder.groupView.storylyGroupItem = holder.groupView.tempStorylyGroupItem
            holder.groupView.startStory()
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            holder as GroupViewHolder
            super.onViewDetachedFromWindow(holder)

            // Puts the pending story items back into the group, appending those past its end
            with(holder.groupView) {
                val mapPendingStoryItems = pendingStoryItems.iterator()
                while (mapPendingStoryItems.hasNext()) {
                    val item = mapPendingStoryItems.next()
                    val storyItem = item.value
                    val index = item.key

                    // With 3 stories, a pending item keyed 5 is appended at index 3 and one keyed
                    // 2 is inserted at index 2. Each entry is removed through the iterator, so the
                    // pending map ends empty.
                    if (index > (storylyGroupItem?.stories?.size ?: 0)) {
                        storylyGroupItem?.stories?.add(storyItem)
                    } else {
                        storylyGroupItem?.stories?.add(index, storyItem)
                    }
                    mapPendingStoryItems.remove()
                }
            }
            // The page is reset only after the pending stories have been restored, so the reset
            // sees the complete story list.
            holder.groupView.resetStory()
        }

        inner class GroupViewHolder(val groupView: ReelsGroupView) :
            ViewHolder(groupView)
    }

    lateinit var backgroundLayout: FrameLayout

    /**
     * The setter ignores null and out-of-range values. With 3 groups, assigning 5 changes nothing
     * and the old page keeps playing. Each lookup after the scroll can return null if the new page
     * has not been laid out yet.
     */
    var selectedStorylyGroupIndex: Int? = 0
        set(value) {
            if (value != null && storylyGroupItems.getOrNullAt(value) != null) {
                getGroupViewAt(field)?.stop()
                field = value

                // Reassigning the manager restores it if clearOnMainThread had removed it. Without
                // it, scrollToPosition and getGroupViewAt would find no LinearLayoutManager.
                layoutManager = linearLayoutManager
                scrollToPosition(value)
                getGroupViewAt(selectedStorylyGroupIndex)?.cart = cart
                getGroupViewAt(selectedStorylyGroupIndex)?.storylyGroupItem?.let {
                    onStorylyGroupShown.invoke(it)
                }
                getGroupViewAt(selectedStorylyGroupIndex)?.onViewed()
            }
        }

    /**
     * Only the selected page receives the cart at once; other pages pick it up when they are bound
     * or become selected.
     */
    var cart: STRCart? = null
        set(value) {
            field = value
            getGroupViewAt(selectedStorylyGroupIndex)?.cart = field
        }

    internal lateinit var onClosed: () -> Unit
    internal lateinit var onDismissed: () -> Unit
    internal lateinit var onCompleted: () -> Unit
    internal lateinit var onStorylyGroupShown: (StorylyGroupItem) -> Unit
    internal var onStorylyGroupStart: ((StorylyGroupItem) -> Unit)? = null
    internal lateinit var onStorylyActionClicked: (Story) -> Unit
    internal lateinit var onStoryLayerInteraction: (StoryGroup, Story, StoryComponent?) -> Unit
    internal lateinit var onStoryConditionCheck: (Story2) -> Boolean
    lateinit var storylyTracker: AnalyticsTracker
    internal var onSwipe: (() -> Unit)? = null
    internal var onProductsRequested: ((StorylyGroupItem, Story2) -> Unit)? = null
    internal var onWishlistUpdate: ((
        StorylyEvent,
        STRProductItem,
        (STRProductItem) -> Unit,
        (STRWishlistEventResult) -> Unit,
    ) -> Unit)? = null
    internal var onTutorialStart: (() -> Unit)? = null

    /**
     * This records the previous scroll state, so that IDLE can tell a finished fling (SETTLING
     * before it) from a drag that was released without one.
     */
    private var lastScrollState: Int = SCROLL_STATE_IDLE

    fun pauseSelectedGroup() {
        getGroupViewAt(selectedStorylyGroupIndex)?.pause()
    }

    /**
     * The posted block first removes the layout manager and then replaces the list, which triggers
     * the observable's notifyDataSetChanged on the main thread.
     */
    fun clearOnMainThread() {
        Handler(Looper.getMainLooper()).post {
            layoutManager = null
            storylyGroupItems = mutableListOf()
        }
    }

    fun resumeSelectedGroup() {
        getGroupViewAt(selectedStorylyGroupIndex)?.resume()
    }

    /**
     * This returns null when no group is selected or its page is not currently laid out.
     */
    fun getState(): ReelsGroupView.PlaybackState? {
        return getGroupViewAt(selectedStorylyGroupIndex)?.currentState
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        when (state) {
            SCROLL_STATE_SETTLING -> {
                lastScrollState = state
            }

            SCROLL_STATE_IDLE -> {
                // Every child on screen is passed to ViewUtils.resetState each time scrolling
                // stops, whichever branch follows.
                children.forEach { view ->
                    ViewUtils.resetState(view)
                }

                if (lastScrollState == SCROLL_STATE_SETTLING) {
                    val newScrollStoryGroupIndex =
                        (layoutManager as? LinearLayoutManager)?.let {
                            // In right-to-left layouts the first visible position is taken,
                            // otherwise the last. After snapping, both normally point to the one
                            // settled page.
                            val nextIndex = if (LayoutDirectionUtil.isRtl(this)) {
                                it.findFirstVisibleItemPosition()
                            } else {
                                it.findLastVisibleItemPosition()
                            }
                            if (nextIndex != RecyclerView.NO_POSITION) {
                                nextIndex
                            } else {
                                null
                            }
                        } ?: return
                    val nextGroupView = getGroupViewAt(newScrollStoryGroupIndex)

                    // Swiping from group 1 to group 2 logs NextSwiped against group 1 with group
                    // 2's targets, then selects 2. Landing back on the same index only resumes
                    // that page.
                    if (selectedStorylyGroupIndex == null || newScrollStoryGroupIndex != selectedStorylyGroupIndex) {
                        onSwipe?.invoke()
                        // Each of these early returns leaves the selection unchanged when either
                        // group, or the new group's start story, cannot be found.
                        val selectedStorylyGroupIndex = selectedStorylyGroupIndex ?: return
                        val currentSelectedStorylyGroupItem =
                            storylyGroupItems.getOrNullAt(selectedStorylyGroupIndex) ?: return
                        val newSelectedStorylyGroupItem =
                            storylyGroupItems.getOrNullAt(newScrollStoryGroupIndex) ?: return
                        val newSelectedStoryItem =
                            newSelectedStorylyGroupItem.stories.getOrNullAt(
                                newSelectedStorylyGroupItem.startStoryIndex(),
                            ) ?: return
                        val eventName = if (newScrollStoryGroupIndex > selectedStorylyGroupIndex) {
                            AnalyticsEvent.NextSwiped
                        } else {
                            AnalyticsEvent.PreviousSwiped
                        }

                        val targetStoryGroupId =
                            storylyTracker.toJsonPrimitive(newSelectedStorylyGroupItem)
                        val targetStoryId =
                            storylyTracker.toJsonPrimitive(newSelectedStoryItem)
                        // The token comes from the group being left, so the event is attributed to
                        // the story the viewer was on when they swiped.
                        val token = currentSelectedStorylyGroupItem.selectedStory
                        storylyTracker.trackEvent(
                            eventName = eventName,
                            storylyGroupItem = currentSelectedStorylyGroupItem,
                            token = token,
                            data = buildJsonObject {
                                // A target id that toJsonPrimitive cannot produce is written as
                                // JSON null, so both keys are always present in the event data.
                                put("target_story_group_id", targetStoryGroupId ?: JsonNull)
                                put("target_story_id", targetStoryId ?: JsonNull)
                            },
                        )

                        this.selectedStorylyGroupIndex = newScrollStoryGroupIndex
                    } else {
                        nextGroupView?.resume()
                    }

                    refreshSelectedGroup()
                } else {
                    // A drag released without a fling keeps the same group selected, so this path
                    // resumes it instead of moving the selection.
                    val currentPosition = selectedStorylyGroupIndex ?: return

                    // Any group in the list, including the first and the last, is resumed on this
                    // path.
                    if (currentPosition >= 0 && currentPosition < storylyGroupItems.size) {
                        resumeSelectedGroup()
                    }

                    refreshSelectedGroup()
                }
            }

            SCROLL_STATE_DRAGGING -> {
                // Pausing when the drag begins means the page is not playing while it moves; it is
                // resumed or replaced once the scroll goes idle.
                pauseSelectedGroup()
                getGroupViewAt(selectedStorylyGroupIndex)?.actionManager?.resetActions()
            }
        }

        // The state is stored after every branch, so the next IDLE compares against the most
        // recent state.
        lastScrollState = state
    }

    fun refreshSelectedGroup() {
        getGroupViewAt(selectedStorylyGroupIndex)?.resetScroll()
    }

    /**
     * This returns null for a null position, for a layout manager that is not linear, or when no
     * view is laid out at that position, such as an off-screen page.
     */
    fun getGroupViewAt(position: Int?): ReelsGroupView? {
        return (layoutManager as? LinearLayoutManager)?.findViewByPosition(
            position ?: return null,
        ) as? ReelsGroupView ?: return null
    }

    /**
     * The orientation is vertical and not reversed, so position 0 is at the top.
     */
    class GroupLinearLayoutManager(context: Context?) :
        LinearLayoutManager(context, VERTICAL, false)

    fun insertAdGroupItem(groupItem: StorylyGroupItem, adGroupItem: StorylyGroupItem) {
        /**
         * Posting makes the insert run on the main thread even when this is called from another
         * thread.
         */
        Handler(Looper.getMainLooper()).post {
            storylyGroupItems.indexOf(groupItem).let { index ->
                val newIndex = index + 1
                // The list changes and the adapter is told together on the main thread. If
                // groupItem is missing, indexOf gives -1 and the ad goes to index 0; a group at index
                // 2 puts the ad at 3.
                storylyGroupItems.add(newIndex, adGroupItem)
                adapter?.notifyItemInserted(newIndex)
            }
        }
    }

    companion object {

        /**
         * Padding is taken from the union of the system bars and the display cutout. The result is
         * CONSUMED, so child views receive no further insets.
         */
        fun applyWindowInsets(
            view: View,
            compat: androidx.core.view.WindowInsetsCompat,
        ): androidx.core.view.WindowInsetsCompat {
            val systemBars = compat.getInsets(
                androidx.core.view.WindowInsetsCompat.Type.systemBars() or
                    androidx.core.view.WindowInsetsCompat.Type.displayCutout(),
            )

            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)

            return androidx.core.view.WindowInsetsCompat.CONSUMED
        }
    }
}
