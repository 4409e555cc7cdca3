/*
 * Shows one LayerContainer page per Story of a group in a linear RecyclerView and routes the
 * host's callbacks only to the page at the current index. Assigning stories diffs the old list
 * against the new one and pushes the changes into the inner adapter. Setting storylyCurrentIndex
 * strips callbacks from the old page, scrolls, and wires the new page. The adapter binds the group
 * item on bind and the story when a view attaches, and it detaches layers and clears callbacks
 * when a view detaches. The lateinit callbacks must be assigned before any page is wired or a
 * touch arrives, because setCallbacks and the touch listener read them.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.Story
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.getOrNullAt
import kotlin.properties.Delegates
import java.io.File
import kotlinx.serialization.json.JsonObject

internal class StorylyLayerContainerRecyclerView(
    context: Context,
    private val config: StorylyConfig,
    private val storylyTracker: AnalyticsTracker,
    private val localizationManager: LocalizationManager
) : RecyclerView(context) {

    /**
     * Each assignment runs DiffUtil with move detection on and dispatches the inserts, removals
     * and moves to the adapter, so unchanged pages are not rebound. The cast relies on the adapter
     * set in init still being installed.
     */
    var stories: List<Story> by Delegates.observable(arrayListOf()) { _, oldList, newList ->
        (adapter as StorylyLayerContainerAdapter).run {
            val result = DiffUtil.calculateDiff(
                StoriesDiffCallback(
                    oldList,
                    newList,
                    this@run
                ), true
            )
            result.dispatchUpdatesTo(this)
        }
    }

    //region Callbacks
    internal lateinit var onUserActionClicked: (layerItem: LayerItem?, action: String?, products: List<STRProductItem>?) -> Unit
    internal lateinit var onUserReaction: (
        analyticsEvent: AnalyticsEvent,
        layerItem: LayerItem?,
        from: StoryComponent,
        jsonObject: JsonObject,
        onResult: ((Boolean) -> Unit)?
    ) -> Unit
    /**
     * Nullable, unlike most callbacks here, and copied to the page as it is, so a null value
     * reaches the page as null.
     */
    internal var onWishlistUpdate: ((StorylyEvent, STRProductItem, (STRProductItem) -> Unit, (STRWishlistEventResult) -> Unit) -> Unit)? =
        null
    internal lateinit var onUserInteractionStarted: () -> Unit
    internal lateinit var onUserInteractionEnded: () -> Unit
    internal lateinit var onMetadataPartsReady: (List<Pair<Int, Float>>) -> Unit
    internal lateinit var onAllLayersAdded: (Int) -> Unit
    internal lateinit var onAllLayersLoaded: () -> Unit
    internal lateinit var onLayerLoadBegin: () -> Unit
    internal lateinit var onLayerLoadFail: () -> Unit
    internal lateinit var onBufferStart: () -> Unit
    internal lateinit var onBufferEnd: () -> Unit
    internal lateinit var onNextClick: (isCube: Boolean) -> Unit
    internal lateinit var onSessionTimeUpdated: (Long) -> Unit
    internal lateinit var onCompleted: () -> Unit
    internal lateinit var onUserTouchEvent: (MotionEvent) -> Unit
    /**
     * This callback is not passed by setCallbacks. Each created page instead gets a
     * ProductsRequestedCallback built around this view in onCreateViewHolder.
     */
    internal var onProductsRequested: ((StorylyGroupItem?, Story?) -> Unit)? = null


    //endregion

    private var storylyGroupItem: StorylyGroupItem? = null
        private set


    private var currentIndex: Int = 0
    /**
     * A null assignment is ignored. Otherwise the old page loses its callbacks, the list scrolls,
     * and the page at the new index is wired. For example, going from 0 to 2 clears page 0 and
     * wires page 2 only if page 2 is already laid out. If it is not, findLayerView returns null
     * and onViewAttachedToWindow wires it later, when the attached position equals the index.
     */
    internal var storylyCurrentIndex: Int?
        get() = currentIndex
        set(index) {
            if (index == null) {
                return
            }
            clearCallbacks(findLayerView(currentIndex))
            currentIndex = index
            layoutManager = linearLayoutManager
            scrollToPosition(index)
            setCallbacks((findLayerView(index)))
        }

    /**
     * Like transparentLayersBitmap and videoFile below, this reads from the page at the current
     * index and yields null while that page is not laid out.
     */
    val currentSwipeActionLayerItem: LayerItem?
        get() {
            return findLayerView(storylyCurrentIndex)?.currentSwipeActionLayerItem
        }

    val transparentLayersBitmap: Bitmap?
        get() {
            return findLayerView(storylyCurrentIndex)?.transparentLayersBitmap
        }

    val videoFile: File?
        get() {
            return findLayerView(storylyCurrentIndex)?.videoFile
        }

    /**
     * Lazy so that init can create it on first access, where it is installed as the layout
     * manager.
     */
    private val linearLayoutManager by lazy {
        LayerLinearLayoutManager(context)
    }

    init {
        id = R.id.st_storyly_layer_container_recycler_view
        setBackgroundColor(Color.TRANSPARENT)
        setupTouchListener()
        setHasFixedSize(true)
        // A cache size of 0 keeps no extra off-screen views in the view cache.
        setItemViewCacheSize(0)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        contentDescription = ""
        layoutManager = linearLayoutManager
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // The stories getter and the diff observer both depend on this adapter type.
        adapter = StorylyLayerContainerAdapter()
        layoutDirection = config.layoutDirection.layoutDirection
    }

    private fun setupTouchListener() {
        // Runs the RecyclerView's own touch handling, then reports the event to the host. It
        // returns false, so the listener never marks the event as handled. onUserTouchEvent must
        // be set before the first touch.
        setOnTouchListener { _, event ->
            onTouchEvent(event)
            onUserTouchEvent.invoke(event)
            false
        }
    }

    /**
     * Copies every host callback onto the page. Reading an unassigned lateinit callback here
     * throws.
     */
    private fun setCallbacks(view: LayerContainer?) {
        if (view == null) {
            return
        }
        view.onUserActionClicked = onUserActionClicked
        view.onUserReaction = onUserReaction
        view.onUserInteractionStarted = onUserInteractionStarted
        view.onUserInteractionEnded = onUserInteractionEnded
        view.onMetadataPartsReady = onMetadataPartsReady
        view.onAllLayersAdded = onAllLayersAdded
        view.onAllLayersLoaded = onAllLayersLoaded
        view.onLayerLoadFail = onLayerLoadFail
        view.onBufferStart = onBufferStart
        view.onBufferEnd = onBufferEnd
        view.onNextClick = onNextClick
        view.onSessionTimeUpdated = onSessionTimeUpdated
        view.onCompleted = onCompleted
        view.onLayerLoadBegin = onLayerLoadBegin
        view.onWishlistUpdate = onWishlistUpdate
    }

    /**
     * A null view is a no-op.
     */
    private fun clearCallbacks(view: LayerContainer?) {
        view?.onUserActionClicked = null
        view?.onUserReaction = null
        view?.onUserInteractionStarted = null
        view?.onUserInteractionEnded = null
        view?.onMetadataPartsReady = null
        view?.onAllLayersAdded = null
        view?.onAllLayersLoaded = null
        view?.onLayerLoadFail = null
        view?.onBufferStart = null
        view?.onBufferEnd = null
        view?.onNextClick = null
        view?.onSessionTimeUpdated = null
        view?.onCompleted = null
        view?.onLayerLoadBegin = null
        view?.onWishlistUpdate = null
    }

    /**
     * A null group yields an empty list, and the diff then removes every page.
     */
    internal fun setupGroupItem(groupItem: StorylyGroupItem?) {
        storylyGroupItem = groupItem
        stories = groupItem?.stories?.toMutableList() ?: arrayListOf()
    }

    /**
     * The index resets at once. Clearing views and stories is posted to the main looper, so it
     * runs after the current message, and until then the old pages remain while
     * storylyCurrentIndex already reads 0.
     */
    internal fun reset() {
        currentIndex = 0
        Handler(Looper.getMainLooper()).post {
            linearLayoutManager.removeAllViews()
            stories = mutableListOf()
        }
    }

    /**
     * Returns null for a null index, for a layout manager that is not linear, for a position with
     * no laid-out view, or for a view that is not a LayerContainer.
     */
    internal fun findLayerView(index: Int?): LayerContainer? {
        if (index == null) {
            return null
        }
        val view = (layoutManager as? LinearLayoutManager)?.findViewByPosition(index)
        return view as? LayerContainer
    }

    inner class StorylyLayerContainerAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), LayerContainerMarker {
        override fun getItemCount(): Int {
            return stories.count()
        }

        /**
         * Only the group item is set here. The story itself is bound on attach.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as StorylyLayerContainerViewHolder).let {
                it.layerContainer.storylyGroupItem = storylyGroupItem
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every page shares this view's config, tracker and localization manager.
            val view = LayerContainer(context, config, storylyTracker, localizationManager)
            view.onProductsRequested = ProductsRequestedCallback(this@StorylyLayerContainerRecyclerView)
            // Builds LayoutParams(MATCH_PARENT, MATCH_PARENT) by reflection, so each page fills
            // the container.
            val params = ViewGroup.LayoutParams::class.java.getConstructor(Int::class.java, Int::class.java).newInstance(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            view.layoutParams = params
            return StorylyLayerContainerViewHolder(view)
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            (holder as StorylyLayerContainerViewHolder).let {
                super.onViewAttachedToWindow(it)
                // When getOrNullAt yields null for the adapter position, the page is left unbound
                // and unwired.
                val story = stories.getOrNullAt(it.bindingAdapterPosition) ?: return
                // Only the current page is wired, and this happens before bindStory is called.
                // Other pages bind with no callbacks, because detach clears them.
                if (storylyCurrentIndex == it.bindingAdapterPosition) {
                    setCallbacks(it.layerContainer)
                }
                it.layerContainer.bindStory(story)
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            (holder as StorylyLayerContainerViewHolder).let {
                super.onViewDetachedFromWindow(it)
                // Layers are detached before the callbacks are cleared, so a page that later
                // reattaches starts with no callbacks unless it is the current one.
                it.layerContainer.detachLayers()
                clearCallbacks(it.layerContainer)
            }
        }

        inner class StorylyLayerContainerViewHolder(val layerContainer: LayerContainer) :
            RecyclerView.ViewHolder(layerContainer)
    }

    /**
     * Empty marker interface. Its only implementer shown here is the adapter.
     */
    interface LayerContainerMarker {

    }
}
