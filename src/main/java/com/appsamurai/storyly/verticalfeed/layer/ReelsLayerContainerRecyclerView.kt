/*
 * Shows the stories of one group as full-size pages, one VerticalFeedLayer per adapter position,
 * with PagerSnapHelper snapping each scroll to a single page. Reassigning `stories` drives the
 * adapter through DiffUtil, and `storylyCurrentIndex` marks the current page. The host's callbacks
 * are wired only onto the current page's layer and stripped from pages that leave it or detach.
 * Scroll-state changes pause playback on drag; when a settle ends, the code picks the new current
 * page and reports it through `onCurrentIndexChanged`. The lateinit callbacks must be assigned
 * before any page attaches, because `applyCallbacks` reads them and Kotlin throws on an unset
 * lateinit.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.core.view.children
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.Story
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.LayoutDirectionUtil
import com.appsamurai.storyly.util.getOrNullAt
import com.appsamurai.storyly.util.ui.ViewUtils
import com.appsamurai.storyly.verticalfeed.StorylyVerticalFeedPresenterView
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import com.appsamurai.storyly.videofeed.util.ui.GestureHelper
import kotlinx.serialization.json.JsonObject
import kotlin.properties.Delegates

internal class ReelsLayerContainerRecyclerView(
    context: Context,
    private val config: StorylyVerticalFeedConfig,
    private val localizationManager: LocalizationManager
) :
    RecyclerView(context) {

    /**
     * Lazy, so the same manager instance is reused each time the `storylyCurrentIndex` setter
     * reassigns `layoutManager`.
     */
    private val linearLayoutManager by lazy { ReelsLinearLayoutManager(this@ReelsLayerContainerRecyclerView, context) }

    /**
     * Only reassigning the property notifies the adapter; mutating the list in place does not.
     * Each assignment diffs the old list against the new one with move detection on and dispatches
     * the resulting inserts, removes and moves.
     */
    var stories: MutableList<Story> by Delegates.observable(mutableListOf()) { _, old, new ->
        (adapter as StorylyGroupAdapter).run {
            DiffUtil.calculateDiff(FeedDiffCallback(old, new, this), true)
                .dispatchUpdatesTo(this)
        }
    }

    internal lateinit var onUserTouchEvent: (MotionEvent) -> Unit
    /**
     * Lets the IDLE branch tell whether the scroll reached rest through SETTLING (a fling or a
     * snap) rather than directly from a drag.
     */
    private var lastScrollState = 0
    /**
     * Set by the host touch listener and cleared once a page is fully visible or a settle has been
     * handled.
     */
    internal var horizontalScrollActive = false
    lateinit var storylyTracker: AnalyticsTracker
    internal var storylyGroupItem: StorylyGroupItem? = null

    // Backing index of the currently shown item
    private var currentIndex: Int = 0
    /**
     * A null value is ignored. Callbacks are cleared using the old `currentIndex` before it is
     * overwritten, then attached to the new page's view. `getGroupViewAt` only finds laid-out
     * views, so a page that is not yet laid out gets its callbacks later in
     * `onViewAttachedToWindow`.
     */
    internal var storylyCurrentIndex: Int?
        get() = currentIndex
        set(value) {
            value ?: return
            clearCallbacks(getGroupViewAt(currentIndex))
            currentIndex = value
            layoutManager = linearLayoutManager
            applyCallbacks(getGroupViewAt(value))
            scrollToPosition(value)
        }

    internal lateinit var onCurrentIndexChanged: (Int) -> Unit
    internal lateinit var onUserReaction: (AnalyticsEvent, LayerItem, StoryComponent, JsonObject, onComplete: (success: Boolean) -> Unit) -> Unit
    internal lateinit var onUserActionClicked: (layerItem: LayerItem, url: String, productItems: List<STRProductItem>) -> Unit
    internal lateinit var onUserInteractionStarted: () -> Unit
    internal lateinit var onUserInteractionEnded: () -> Unit
    internal lateinit var onAllLayersAdded: (Int) -> Unit
    internal lateinit var onAllLayersLoaded: () -> Unit
    internal lateinit var onLayerLoadFail: () -> Unit
    internal lateinit var onBufferStart: () -> Unit
    internal lateinit var onBufferEnd: () -> Unit
    internal lateinit var onCompleted: () -> Unit
    internal lateinit var onSessionTimeUpdated: (timeMillis: Long) -> Unit
    internal lateinit var onNextClick: (isTrusted: Boolean) -> Unit
    internal lateinit var onLayerLoadBegin: () -> Unit
    internal lateinit var onDismissed: () -> Unit
    internal var onProductsRequested: ((storylyGroupItem: StorylyGroupItem, story: Story) -> Unit)? = null
    internal var onWishlistUpdate: ((storylyEvent: StorylyEvent, productItem: STRProductItem, onSuccess: (STRProductItem) -> Unit, onFailure: (STRWishlistEventResult) -> Unit) -> Unit)? = null
    internal lateinit var onMetadataPartsReady: (List<Pair<Int, Float>>) -> Unit
    internal lateinit var onPause: () -> Unit
    internal lateinit var onResume: () -> Unit

    /**
     * The index is zeroed at once, but removing views and emptying `stories` are posted to the
     * main looper so they run after the current event. The `stories` assignment goes through the
     * observable delegate, so the adapter receives removals for every old item.
     */
    fun scheduleReset() {
        currentIndex = 0
        Handler(Looper.getMainLooper()).post {
            linearLayoutManager.removeAllViews()
            this.stories = mutableListOf()
        }
    }

    init {
        this.id = R.id.st_storyly_group_recycler_view
        this.setBackgroundColor(Color.TRANSPARENT)
        this.setHasFixedSize(true)
        // With no view cache, a page that scrolls away is detached and passes through
        // `onViewDetachedFromWindow`, which resets it.
        this.setItemViewCacheSize(0)

        // Accessibility
        this.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        this.contentDescription = ""
        // Layout Manager
        this.layoutManager = linearLayoutManager
        // Scrollbars
        this.isVerticalScrollBarEnabled = false
        this.isHorizontalScrollBarEnabled = false
        this.horizontalScrollActive = false

        this.adapter = StorylyGroupAdapter()
        // The snap helper leaves the list on a page boundary, and its settle produces the SETTLING
        // state that `onScrollStateChanged` waits for.
        PagerSnapHelper().attachToRecyclerView(this)
        this.layoutDirection = config.layoutDirection.layoutDirection
    }

    /**
     * Walks up the ancestors looking for a StorylyVerticalFeedPresenterView. If none is found,
     * touches go through GestureHelper's forwarder and release handlers. If one is found, every
     * event goes to `onUserTouchEvent`; the listener returns false so RecyclerView still handles
     * the scroll itself.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        var parent: ViewParent? = this.parent
        var perceivedLayer: StorylyVerticalFeedPresenterView? = null
        // The loop ends at the first parent that is not a View, such as the view root, or at null.
        while (parent is View) {
            if (parent is StorylyVerticalFeedPresenterView) {
                perceivedLayer = parent
                break
            }

            parent = parent.parent
        }

        if (perceivedLayer == null) {
            // Did not find Storyly layer
            GestureHelper(this).also {
                it.touchEventForwarder = TouchEventForwarder(this)
                it.touchReleaseHandler = TouchReleaseHandler(this)
            }
        } else {
            // Found Storyly layer
            this.setOnTouchListener { _, motionEvent ->
                horizontalScrollActive = true
                onUserTouchEvent.invoke(motionEvent)
                false
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when (state) {
            SCROLL_STATE_SETTLING -> {
                lastScrollState = state
            }
            SCROLL_STATE_IDLE -> {
                // Every child view is reset each time scrolling comes to rest.
                this.children.forEach { ViewUtils.resetView(it) }
                val lm = layoutManager as? LinearLayoutManager
                // NO_POSITION means no page is fully visible. If the manager is not a
                // LinearLayoutManager, the safe call yields null, which also differs from
                // NO_POSITION, so the flag is cleared in that case too.
                if (lm?.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    horizontalScrollActive = false
                }

                if (lastScrollState == SCROLL_STATE_SETTLING) {
                    val result = (layoutManager as? LinearLayoutManager)?.let { lm ->
                        val index = if (LayoutDirectionUtil.isRtl(this)) lm.findFirstVisibleItemPosition() else lm.findLastVisibleItemPosition()
                        if (index != RecyclerView.NO_POSITION) {
                            index
                        } else {
                            null
                        }
                    } ?: return

                    // Assigning the index moves the callbacks onto the page that was settled on
                    // and scrolls to that page.
                    storylyCurrentIndex = result
                    if (result != storylyCurrentIndex) {
                        // If current item is changed, start to show new story
                        storylyCurrentIndex = result
                    } else if (stories.size > 1) {
                        // Resume only runs when there is more than one story, matching the pause
                        // that dragging triggers.
                        onResume.invoke()
                    }
                    storylyCurrentIndex?.let {
                        onCurrentIndexChanged.invoke(it)
                    }
                    horizontalScrollActive = false
                }
            }
            SCROLL_STATE_DRAGGING -> {
                if (stories.size > 1) {
                    // A single story cannot change page, so dragging only pauses playback when
                    // there is more than one.
                    onPause.invoke()
                }
            }
        }
        // Recorded after the branches run, so the IDLE branch still sees the state that came
        // before it.
        lastScrollState = state
    }

    /**
     * Does nothing when the current page is not laid out.
     */
    fun setLayerVisibility(isVisible: Boolean) {
        (getGroupViewAt(storylyCurrentIndex) ?: return).setLayerVisibility(isVisible)
    }

    /**
     * Marks the current layer inactive before sending it a StopEvent.
     */
    fun dispatchStopEvent() {
        (getGroupViewAt(storylyCurrentIndex) ?: return).also { myGroup ->
            myGroup.isActive = false
            myGroup.layerCollections?.dispatch(StopEvent)
        }
    }

    fun dispatchSessionTime(sessionTime: Long) {
        (getGroupViewAt(storylyCurrentIndex) ?: return).also {
            it.layerCollections?.dispatch(SessionTimeEvent(sessionTime))
        }
    }

    inner class StorylyGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AdapterCallbacks {

        inner class StorylyGroupViewHolder(val storylyGroupView: VerticalFeedLayer) : ViewHolder(storylyGroupView)

        override fun getItemCount(): Int {
            return stories.size
        }

        /**
         * Binding only passes the group item along; the story content is loaded when the view
         * attaches.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = holder as StorylyGroupViewHolder
            item.storylyGroupView.apply {
                this.storylyGroupItem = this@ReelsLayerContainerRecyclerView.storylyGroupItem
            }
        }

        /**
         * `bindingAdapterPosition` can be NO_POSITION, and then no story is found and nothing is
         * loaded. The Int.MIN_VALUE fallback never equals a real position, so only the current
         * page receives callbacks and only one layer reports events to the host.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            (holder as StorylyGroupViewHolder).also {
                super.onViewAttachedToWindow(it)
                val index = it.bindingAdapterPosition
                (stories.getOrNullAt(index) ?: return).also { story ->
                    (storylyCurrentIndex ?: Int.MIN_VALUE).also { currentIndex ->
                        if (currentIndex == index) {
                            applyCallbacks(it.storylyGroupView)
                        }
                    }
                    it.storylyGroupView.loadStoryItem(story)
                }
            }
        }

        /**
         * Resetting the page and stripping its callbacks keeps an offscreen page from reporting
         * events to the host.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            (holder as StorylyGroupViewHolder).also { groupHolder ->
                super.onViewDetachedFromWindow(groupHolder)
                groupHolder.storylyGroupView.reset()
                clearCallbacks(groupHolder.storylyGroupView)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = VerticalFeedLayer(
                context,
                config,
                storylyTracker,
                localizationManager
            ).apply {
                // The lambda reads the host's property when it is invoked, so a handler assigned
                // after the view is created still gets the calls.
                onProductsRequested = { storylyGroupItem, story ->
                    this@ReelsLayerContainerRecyclerView.onProductsRequested?.invoke(storylyGroupItem, story)
                }
            }
            // Built through reflection; the result is equivalent to
            // `ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)`, so each page fills the list.
            itemView.layoutParams = ViewGroup.LayoutParams::class.java.getConstructor(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                .newInstance(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return StorylyGroupViewHolder(itemView)
        }
    }


    /**
     * Copies the host's current callback values onto the layer. Reassigning a host callback later
     * does not reach a layer that is already wired until this runs again. Every field read here
     * except `onWishlistUpdate` is lateinit.
     */
    private fun applyCallbacks(layer: VerticalFeedLayer?) {
        layer ?: return
        layer.onUserActionClicked = onUserActionClicked
        layer.onUserReaction = onUserReaction
        layer.onUserInteractionStarted = onUserInteractionStarted
        layer.onUserInteractionEnded = onUserInteractionEnded
        layer.onMetadataPartsReady = onMetadataPartsReady
        layer.onAllLayersAdded = onAllLayersAdded
        layer.onAllLayersLoaded = onAllLayersLoaded
        layer.onLayerLoadFail = onLayerLoadFail
        layer.onBufferStart = onBufferStart
        layer.onBufferEnd = onBufferEnd
        layer.onNextClick = onNextClick
        layer.onSessionTimeUpdated = onSessionTimeUpdated
        layer.onCompleted = onCompleted
        layer.onLayerLoadBegin = onLayerLoadBegin
        layer.onWishlistUpdate = onWishlistUpdate
    }

    /**
     * The group item is stored before `stories` changes, so views bound during the diff dispatch
     * see the new group. A null group yields an empty list.
     */
    internal fun setupGroupItem(storylyGroupItem: StorylyGroupItem?) {
        this.storylyGroupItem = storylyGroupItem
        stories = storylyGroupItem?.stories?.toMutableList() ?: mutableListOf()
    }

    /**
     * Nulls exactly the fields that `applyCallbacks` sets, so a detached or previous page stops
     * reporting.
     */
    fun clearCallbacks(layer: VerticalFeedLayer?) {
        layer ?: return
        layer.onUserActionClicked = null
        layer.onUserReaction = null
        layer.onUserInteractionStarted = null
        layer.onUserInteractionEnded = null
        layer.onMetadataPartsReady = null
        layer.onAllLayersAdded = null
        layer.onAllLayersLoaded = null
        layer.onLayerLoadFail = null
        layer.onBufferStart = null
        layer.onBufferEnd = null
        layer.onNextClick = null
        layer.onSessionTimeUpdated = null
        layer.onCompleted = null
        layer.onLayerLoadBegin = null
        layer.onWishlistUpdate = null
    }

    /**
     * Returns null for a null position, a non-linear layout manager, a position that is not laid
     * out, or a view that is not a VerticalFeedLayer.
     */
    fun getGroupViewAt(position: Int?): VerticalFeedLayer? {
        position ?: return null
        val manager = layoutManager as? LinearLayoutManager ?: return null
        return manager.findViewByPosition(position) as? VerticalFeedLayer
    }

    interface AdapterCallbacks
}
