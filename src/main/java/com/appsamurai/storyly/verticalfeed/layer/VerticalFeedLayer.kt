/*
 * Hosts one story's layer views for a vertical feed and tracks their loading. loadStoryItem moves
 * the view from Initiated to Buffering and, just before the next draw, requests products and hands
 * the story to a lazily built LayerMetadataManager. onLayerReady lowers the pending load and
 * render counters. When loads reach zero, every registered layer is attached. When renders also
 * reach zero, the state becomes Loaded and onAllLayersAdded receives the longest layer duration.
 * Layers live in a LayerEventListener, and reset must run before the view is reused for another
 * story.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.StoryType
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.storylypresenter.storylylayer.AdLayerView
import com.appsamurai.storyly.storylypresenter.storylylayer.CtaView
import com.appsamurai.storyly.storylypresenter.storylylayer.ImageLayerView
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerMetadataManager
import com.appsamurai.storyly.storylypresenter.storylylayer.SafeFrame
import com.appsamurai.storyly.storylypresenter.storylylayer.VideoLayerView
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

/**
 * The lint check is suppressed because the constructor takes extra arguments, so this view can
 * only be created from code and not inflated from XML.
 */
@SuppressLint("ViewConstructor")
internal class VerticalFeedLayer(
    context: Context,
    val config: STRConfig,
    analyticsTracker: AnalyticsTracker?,
    private val localizationManager: LocalizationManager
) : FrameLayout(context) {

    /**
     * loadStoryItem replays Loaded and LoadFailed to the matching callback, ignores a repeat call
     * while Buffering, and starts a new load only from Initiated.
     */
    internal enum class LoadState {
        Initiated,
        Buffering,
        Loaded,
        LoadFailed
    }

    /**
     * Built on first use, with its listeners bound to this view; reset clears its story and
     * metadata map but keeps the instance.
     */
    private val layerMetadataManager: LayerMetadataManager by lazy {
        LayerMetadataManager(context).apply {
            layerListener = LayerListener(this@VerticalFeedLayer)
            layerClickListener = LayerClickListener(this@VerticalFeedLayer)
        }
    }

    var isActive = true
    internal lateinit var storylyItem: Story2
    internal var storylyGroupItem: StorylyGroupItem? = null
    /**
     * Restored to 7000 by reset; once loading finishes it takes maxLayerDuration, which may be
     * null.
     */
    internal var storyDuration: Int? = 7000
    internal var currentState = LoadState.Initiated
    internal var onUserReaction: ((AnalyticsEvent, LayerItem, StoryComponent, JsonObject, (Boolean) -> Unit) -> Unit)? = null
    internal var onUserActionClicked: ((LayerItem, String, List<STRProductItem>) -> Unit)? = null
    internal var onUserInteractionStarted: (() -> Unit)? = null
    internal var onUserInteractionEnded: (() -> Unit)? = null
    internal var onAllLayersAdded: ((Int?) -> Unit)? = null
    internal var onAllLayersLoaded: (() -> Unit)? = null
    internal var onLayerLoadFail: (() -> Unit)? = null
    internal var onBufferStart: (() -> Unit)? = null
    internal var onBufferEnd: (() -> Unit)? = null
    internal var onCompleted: (() -> Unit)? = null
    internal var onSessionTimeUpdated: ((Long) -> Unit)? = null
    internal var onNextClick: ((Boolean) -> Unit)? = null
    internal var onLayerLoadBegin: (() -> Unit)? = null
    internal var onProductsRequested: ((storylyGroupItem: StorylyGroupItem?, storyItem: Story2) -> Unit)? = null
    internal var onMetadataPartsReady: ((List<Pair<Int, Float>>) -> Unit)? = null
    internal var onWishlistUpdate: ((StorylyEvent, STRProductItem, (STRProductItem) -> Unit, (STRWishlistEventResult) -> Unit) -> Unit)? = null

    /**
     * Longest duration reported while loading; reports of 5000 and then 9000 leave 9000.
     */
    var maxLayerDuration: Int? = null

    var pendingLoadCount = AtomicInteger(0)
    var pendingRenderCount = AtomicInteger(0)

    var isLoading = true
    var initialLoadDone = false
    var layerCollections: LayerEventListener? = null

    /**
     * Returns the view to Initiated so the next loadStoryItem starts a fresh load; the pending
     * counters are left as they are.
     */
    fun reset() {
        currentState = LoadState.Initiated

        storyDuration = 7000
        isLoading = true
        initialLoadDone = false

        maxLayerDuration = null

        // Each layer is reset before the collection is dropped, so the old layers release their
        // own state.
        layerCollections?.withLayers { layers ->
            layers.forEach { layerItemView ->
                layerItemView.reset()
            }
        }

        layerCollections = null

        layerMetadataManager.storylyItem = null
        layerMetadataManager.metadataMap.clear()

        this.removeAllViews()
    }

    /**
     * Sticky image layers and video layers are skipped, so they keep their current visibility.
     */
    internal fun setLayerVisibility(isVisible: Boolean) {
        layerCollections?.withLayersMap { layersByKey ->
            layersByKey.values
                .filter { layerItemView ->
                    val isSticky = (layerItemView as? ImageLayerView)?.storylyLayer?.isSticky == true

                    !isSticky && layerItemView !is VideoLayerView
                }.forEach { layerItemView ->
                    layerItemView.visibility = if (isVisible) View.VISIBLE else View.GONE
                }
        }
    }

    /**
     * isRendered set to true counts only a render and false counts only a load; null counts both,
     * for a layer that finished both at once.
     */
    fun onLayerReady(
        layer: LayerItemView,
        duration: Int?,
        isRendered: Boolean? = null
    ) {
        // Durations from layers that report after loading has finished do not change the story
        // length.
        if (isLoading) {
            duration?.let {
                maxLayerDuration =
                    maxLayerDuration?.let { engineDuration ->
                        max(engineDuration, it)
                    } ?: it
            }
        }

        when (isRendered) {
            true -> pendingRenderCount.decrementAndGet()
            false -> pendingLoadCount.decrementAndGet()
            else -> {
                pendingRenderCount.decrementAndGet()
                pendingLoadCount.decrementAndGet()
            }
        }

        // Once the initial load is over, a late layer is attached on its own.
        if (!isLoading) {
            attachLayerView(layer)
        } else {
            // Locking on the view makes the zero checks and the flag changes run as one step, so
            // onAllLayersLoaded and onAllLayersAdded fire once even when layers finish on several
            // threads.
            synchronized(this) {
                if (pendingLoadCount.get() == 0) {
                    if (!initialLoadDone) {
                        onAllLayersLoaded?.invoke()

                        layerCollections?.withLayers { layers ->
                            layers.forEach { layerItemView ->
                                attachLayerView(layerItemView)
                            }
                        }

                        initialLoadDone = true
                    }
                }
                if (pendingRenderCount.get() == 0) {
                    if (initialLoadDone) {
                        // Image stories take no duration from their layers
                        if (storylyItem.type == StoryType.Image) {
                            maxLayerDuration = null
                        }
                        // Only a Buffering state moves to Loaded, which keeps onAllLayersAdded to
                        // a single call per load.
                        if (currentState == LoadState.Buffering) {
                            currentState = LoadState.Loaded
                            storyDuration = maxLayerDuration
                            onAllLayersAdded?.invoke(storyDuration)
                            isLoading = false
                        }
                    }
                }
            }
        }
    }

    /**
     * A layer that already has a parent is left alone; otherwise its z order comes from the
     * metadata, and adding it is posted to the main thread.
     */
    fun attachLayerView(layerView: LayerItemView) {
        if (layerView.parent != null) return

        layerView.z = layerMetadataManager.zIndexOf(layerView.storylyLayerItem.id)

        Handler(Looper.getMainLooper()).post {
            addView(layerView)

            // Fit a 9:16 safe frame into the measured size
            val maxScale = 16f / 9f
            // For 1080x2400, the ratio 2.22 is at least 1.78, so the frame is 1080 wide by 1920
            // high. For 1440x2000, the ratio 1.39 is below 1.78, so the frame is 1125 wide by 2000
            // high.
            val scaleX = measuredWidth.toFloat()
            val scaleY = measuredHeight.toFloat()
            val ratio = scaleY / scaleX
            val heightToUse: Float
            val widthToUse: Float
            if (ratio >= maxScale) {
                heightToUse = scaleX * maxScale
                widthToUse = scaleX
            } else {
                widthToUse = scaleY / maxScale
                heightToUse = scaleY
            }
            layerView.safeFrame = SafeFrame(Pair(widthToUse, heightToUse), Pair(0f, 0f))

            // Layers attached after loading start at once; during the initial load they wait until
            // onAllLayersAdded runs.
            if (!isLoading && onAllLayersAdded != null) {
                layerView.play()
            }

            // In ad groups, the first CtaView child is passed under the key "cta" to every
            // AdLayerView child.
            if (storylyGroupItem?.type == StoryGroupType.Ad) {
                val ctaView = this@VerticalFeedLayer.children.firstOrNull {
                    it is CtaView
                }

                ctaView?.let { layer ->
                    val ctaLayers = mapOf("cta" to layer)
                    children.forEach { childView ->
                        if (childView is AdLayerView) {
                            childView.setLayers(ctaLayers)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while layerCollections is null, that is, before loadStoryItem or after reset. A
     * repeated id replaces the map entry, while the list gains another element.
     */
    fun registerLayer(layerItem: LayerItem, layer: LayerItemView) {
        layerCollections?.withLayersMap { layersByKey ->
            layersByKey[layerItem.id] = layer
        }
        layerCollections?.withLayers { layers ->
            layers.add(layer)
        }
    }

    fun loadStoryItem(storylyItem: Story2) {
        when (currentState) {
            LoadState.Initiated -> {
                this.storylyItem = storylyItem
                layerCollections = LayerEventListener()
                currentState = LoadState.Buffering
                onLayerLoadBegin?.invoke()

                // The callback runs once, just before the next draw, so products and layer
                // metadata are requested only when the view is about to appear.
                OneShotPreDrawListener.add(this) {
                    onProductsRequested?.invoke(storylyGroupItem, storylyItem)
                    layerMetadataManager.loadStoryItem(storylyItem)
                }
            }
            LoadState.Buffering -> Unit
            LoadState.Loaded -> onAllLayersAdded?.invoke(storyDuration)
            LoadState.LoadFailed -> onLayerLoadFail?.invoke()
        }
    }

    /**
     * Session time is set back to 0 and each mapped layer is destroyed; the layers stay in both
     * collections until reset.
     */
    fun releaseLayers() {
        layerMetadataManager.setSessionTime(0)

        layerCollections?.withLayersMap { layersByKey ->
            layersByKey.values.forEach { layer ->
                layer.destroy()
            }
        }
    }

    fun updateSessionTime(startMs: Long?, endMs: Long?) {
        // The range is forwarded only when both bounds are known; otherwise the call is ignored.
        if (startMs != null && endMs != null) {
            layerMetadataManager.updateSessionTime(startMs, endMs)
        }
    }

    fun captureBitmap(isWebpMode: Boolean): Bitmap? {
        // In webp mode the parent RelativeLayout is captured; if the parent is some other type,
        // the result is null.
        val view: ViewGroup? =
            if (isWebpMode) {
                (parent as? RelativeLayout)
            } else {
                this
            }

        return view?.let { viewGroup ->
            val canvasBitmap = Bitmap.createBitmap(
                viewGroup.width,
                viewGroup.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(canvasBitmap)

            viewGroup.draw(canvas)

            // Each layer is then drawn again directly onto the same canvas, over the group's own
            // drawing.
            layerCollections?.withLayers { layers ->
                layers.forEach { layer ->
                    layer.draw(canvas)
                }
            }

            canvasBitmap
        }
    }

    /**
     * Keeps layers in insertion order in a list and by layer id in a map. Each collection has its
     * own lock, so code touching both takes the two locks one after the other, never together.
     */
    internal inner class LayerEventListener {
        val layers = mutableListOf<LayerItemView>()
        val layersByKey = mutableMapOf<String, LayerItemView>()

        fun withLayers(executable: (MutableList<LayerItemView>) -> Unit) {
            synchronized(layers) {
                executable(layers)
            }
        }

        fun withLayersMap(executable: (MutableMap<String, LayerItemView>) -> Unit) {
            synchronized(layersByKey) {
                executable(layersByKey)
            }
        }
    }

    companion object {
        internal const val INITIAL_INDEX = 0
    }
}
