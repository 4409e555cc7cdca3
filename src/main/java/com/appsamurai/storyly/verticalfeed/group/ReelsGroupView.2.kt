/*
 * Plays one story group as a page of the vertical feed: it hosts the layer container and, around
 * it, header, sidebar, footer, cart, centre and play-icon parts, and relays their callbacks.
 * Playback moves through PlaybackState: reset() or release() returns to Idle, prepareStory() sets
 * up the current layer from Idle, start() enters Started, and pause() and resume() alternate
 * between Started and Paused. storylyCurrentIndex and the container's own index must stay equal,
 * since some methods look up the layer by one and some by the other. Product, cart and share
 * actions pause playback, open sheets whose close callbacks call resume(), and report each step
 * through the tracker.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.appsamurai.storyly.R
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.StoryType
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.StorylyItem
import com.appsamurai.storyly.data.StorylyProductLayer
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRCartItem
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.databinding.ReelsStoryGroupItemBinding
import com.appsamurai.storyly.external.StorylyLoadingView
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.storylypresenter.cart.StorylyCartView
import com.appsamurai.storyly.storylypresenter.cart.sheet.CartSheet
import com.appsamurai.storyly.storylypresenter.cart.sheet.EmptyCartDialog
import com.appsamurai.storyly.storylypresenter.product.ProductAddedSheet
import com.appsamurai.storyly.storylypresenter.product.productdetail.ProductDetailSheet
import com.appsamurai.storyly.storylypresenter.share.ShareType
import com.appsamurai.storyly.storylypresenter.storylycenter.StorylyCenterView
import com.appsamurai.storyly.util.copyToClipboard
import com.appsamurai.storyly.util.getScreenRect
import com.appsamurai.storyly.util.safeGet
import com.appsamurai.storyly.util.share.ShareHelper
import com.appsamurai.storyly.util.ui.DefaultLoadingView
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import com.appsamurai.storyly.verticalfeed.core.VisibilityState
import com.appsamurai.storyly.verticalfeed.group.footer.GroupFooterView
import com.appsamurai.storyly.verticalfeed.group.footer.ReelsProgressBar
import com.appsamurai.storyly.verticalfeed.layer.LayerPaused
import com.appsamurai.storyly.verticalfeed.layer.LayerResumed
import com.appsamurai.storyly.verticalfeed.layer.LayerStarted
import com.appsamurai.storyly.verticalfeed.layer.ReelsLayerContainerView
import com.appsamurai.storyly.verticalfeed.util.ReelsActionManager
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlin.properties.Delegates

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Built only from code, because the constructor needs the tracker, config and localization
 * manager; the lint suppression covers the missing inflation constructors.
 */
@SuppressLint("ViewConstructor")
internal class ReelsGroupView(
    context: Context,
    private val tracker: AnalyticsTracker,
    private val config: StorylyVerticalFeedConfig,
    private val localizationManager: LocalizationManager
) : RelativeLayout(context) {

    /**
     * Idle is the only state in which prepareStory() runs; Started is the only one from which
     * pause() and completeStory() act, and Paused is the only one from which resume() acts.
     */
    internal enum class PlaybackState {
        Idle, Started, Paused
    }

    /**
     * Inflated without a parent and attached in init; the product, cart and product-added sheets
     * are later added beside its root as siblings.
     */
    private val binding = ReelsStoryGroupItemBinding.inflate(LayoutInflater.from(context))

    /**
     * Changed here by start(), pause(), resume() and reset(); togglePlayback() flips the layer and
     * timer but never this value.
     */
    internal var currentState = PlaybackState.Idle
    /**
     * Cleared only by release(); reset() keeps it, so after a plain reset a single start() call is
     * enough to play again.
     */
    private var awaitingFirstView: Boolean = false

    /**
     * Stories waiting to join the group, keyed by the index they should take;
     * applyPendingStories() moves in the ones that pass the condition check and leaves the rest
     * here.
     */
    internal var pendingStoryItems = mutableMapOf<Int, StorylyItem>()

    /**
     * Every assignment, including null, re-runs setupGroupItem on the layer container.
     */
    internal var storylyGroupItem: StorylyGroupItem? by Delegates.observable(null) { _, _, newValue ->
        reelsLayerContainerView.setupGroupItem(newValue)
    }
    /**
     * Changing the index re-derives storylyItem. That in turn refreshes cart visibility through
     * its own observer. An out-of-range index yields null through safeGet.
     */
    private var storylyCurrentIndex: Int? by Delegates.observable(null) { _, _, newValue ->
        storylyItem = storylyGroupItem?.stories?.safeGet(newValue)
    }
    /**
     * Every assignment, whether from the index observer or from the container's
     * onStorylyItemChanged callback, posts a cart refresh with the cart's current item count.
     */
    private var storylyItem: StorylyItem? by Delegates.observable(null) { _, _, _ ->
        setCartView(cart?.items?.size)
    }
    internal var storylyGroupItems: List<StorylyGroupItem>? = null
    internal var tempStorylyGroupItem: StorylyGroupItem? = null

    /**
     * The setter pushes the new item count to the cart view, so assigning the same cart again
     * still refreshes the view.
     */
    internal var cart: STRCart? = null
        set(value) {
            field = value
            setCartView(value?.items?.size)
        }

    /**
     * These lateinit callbacks must be assigned before a gesture, sheet, close button or back
     * press reaches them, or Kotlin throws UninitializedPropertyAccessException.
     */
    internal lateinit var onBottomSheetDrag: () -> Unit
    internal lateinit var onClosed: () -> Unit
    internal lateinit var onDismissed: () -> Unit
    /**
     * Consulted by applyPendingStories() for each pending story not marked skipConditionCheck;
     * true lets the story into the group.
     */
    internal lateinit var onStoryConditionCheck: (storyItem: StorylyItem) -> Boolean
    internal lateinit var onStoryLayerInteraction: (storyGroup: StoryGroup, story: Story, storyComponent: StoryComponent?) -> Unit
    /**
     * Receives the story converted with toStory() when an action is clicked, except in Ad groups.
     */
    internal lateinit var onStorylyActionClicked: (story: Story) -> Unit
    /**
     * Optional hooks: when one is left null, the matching event is simply not forwarded.
     */
    internal var onStorylyGroupStart: ((storylyGroupItem: StorylyGroupItem) -> Unit)? = null
    internal var onProductsRequested: ((storylyGroupItem: StorylyGroupItem, storylyItem: StorylyItem) -> Unit)? = null
    /**
     * The success and fail functions it receives are the wrappers built in updateWishlist around
     * the caller's optional callbacks.
     */
    internal var onWishlistUpdate: ((event: StorylyEvent, product: STRProductItem?, onSuccess: (STRProductItem?) -> Unit, onFail: (STRWishlistEventResult?) -> Unit) -> Unit)? = null

    /**
     * Set once in init to a DefaultLoadingView over the loading layout.
     */
    private var loadingView: StorylyLoadingView? = null

    /**
     * Created on first use; its sheet callbacks pause playback when a sheet opens and resume it
     * when the sheet closes, and the remaining callbacks are relayed to this view's own.
     */
    internal val actionManager: ReelsActionManager by lazy {
        ReelsActionManager().apply {
            onShareClicked = { shareType ->
                shareStory(shareType)
            }
            onSheetOpened = {
                pause()
            }
            onSheetClosed = {
                resume()
            }
            // The hook is read from this view each time the lambda runs, so one assigned after the
            // manager was created is still used.
            onProductsRequested = { storyGroupItem, storyItem ->
                this@ReelsGroupView.onProductsRequested?.invoke(storyGroupItem, storyItem)
            }
            onBottomSheetDrag = {
                this@ReelsGroupView.onBottomSheetDrag()
            }
            onClosed = {
                this@ReelsGroupView.onClosed()
            }
            onDismissed = {
                this@ReelsGroupView.onDismissed()
            }
        }
    }
    /**
     * Like the other parts below, it is built over its holder in the binding the first time it is
     * touched.
     */
    private val storylyHeaderView: StorylyHeaderView by lazy {
        StorylyHeaderView(binding.stHeaderViewHolder, config, localizationManager).apply {
            onCloseClicked = { this@ReelsGroupView.onClosed() }
        }
    }
    private val reelsSidebarView: ReelsSidebarView by lazy {
        ReelsSidebarView(binding.reelsSidebarViewHolder, config).apply {
            onMoreClicked = {
                actionManager.showActionSheet(context)
            }
            onShareClicked = {
                actionManager.showShareSheet(this@ReelsGroupView.context)
            }
        }
    }
    /**
     * The footer owns playback time: its callbacks seek, toggle, restart, report progress and
     * report the video duration back into this view.
     */
    private val reelsFooterView: GroupFooterView by lazy {
        GroupFooterView(
            binding.stFooterViewHolder,
            localizationManager,
            config
        ).apply {
            onSeek = { targetTime ->
                seekStory(targetTime)
            }
            onPlayPauseClicked = {
                togglePlayback()
            }
            onProgressUpdated = { currentTime, duration ->
                updateProgress(currentTime, duration)
            }
            onRestart = {
                restart()
            }
            onControlsVisibilityChanged = { visible ->
                setControlsVisible(visible)
            }
            onDurationReady = { duration ->
                updateVideoDuration(duration)
            }
        }
    }
    private val storylyCartView: StorylyCartView by lazy {
        StorylyCartView(binding.stCartViewHolder, config)
    }
    private val storylyCenterView: StorylyCenterView by lazy {
        StorylyCenterView(
            binding.stCenterViewHolder, localizationManager
        )
    }
    private val reelsGroupPlayIconView: ReelsPlayIconView by lazy {
        ReelsPlayIconView(
            binding.reelsVideoPlayViewHolder,
        )
    }
    /**
     * Also provides the binding and localization manager that updateVideoDuration formats the
     * duration label with.
     */
    private val reelsGroupVideoDurationView: ReelsVideoDurationView by lazy {
        ReelsVideoDurationView(binding.reelsVideoDurationViewHolder, localizationManager)
    }
    /**
     * The container's onStoryIndexChanged callback is what keeps storylyCurrentIndex equal to the
     * container's own index, and onStorylyItemChanged keeps storylyItem current.
     */
    private val reelsLayerContainerView: ReelsLayerContainerView by lazy {
        ReelsLayerContainerView(context).apply {
            onStorylyItemChanged = { storyItem ->
                this@ReelsGroupView.storylyItem = storyItem
            }
            onStoryIndexChanged = { index ->
                this@ReelsGroupView.storylyCurrentIndex = index
            }
            // Counts from the container go straight to the cart view; the cart field itself is
            // left unchanged.
            onCartCountChanged = { count ->
                setCartView(count)
            }
            onLastPlayTimeChanged = { playTime ->
                updateLastPlayTime(playTime)
            }
            // Completion from the container is ignored unless this view is Started.
            onStoryCompleted = {
                completeStory()
            }
            // A tap on the layers toggles the footer instead of pausing playback.
            onTap = {
                toggleFooter()
            }
            onLongPressStarted = {
                hideControlsForLongPress()
            }
            onLongPressEnded = {
                showControlsAfterLongPress()
            }
            onActionClicked = { layerItem, actionUrl, products ->
                handleActionClick(layerItem, actionUrl, products)
            }
            onProductsClicked = { layerItem, products ->
                showProductDetail(layerItem, products)
            }
            onStoryLayerInteraction = { storyGroup, story, storyComponent ->
                this@ReelsGroupView.onStoryLayerInteraction(storyGroup, story, storyComponent)
            }
            // Wishlist changes from layers pass false for fromProductSheet, while the product
            // sheet passes true.
            onWishlistUpdate = { event, product, onSuccess, onFail ->
                updateWishlist(event, product, onSuccess, onFail, false)
            }
        }
    }
    /**
     * Bound to the main looper, so the delayed impression and the parse-failure skip run on the UI
     * thread whichever thread scheduled them; reset() clears every pending message on it, both
     * kinds included.
     */
    private val impressionHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    init {
        // The binding root is added first, so sheets added later are drawn above it.
        addView(binding.root)
        // Touching the lazy container here creates it during construction, before the
        // storylyGroupItem observer needs it.
        binding.storylyLayerView.addView(
            reelsLayerContainerView, FrameLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT
            )
        )
        // The container reports with the same tracker this view uses.
        reelsLayerContainerView
            .setStorylyTracker(tracker)
        // The container itself is hidden from accessibility services, and its description is set
        // to an empty string.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        contentDescription = ""

        loadingView = DefaultLoadingView(binding.stLoadingLayout, context)

        // A tap on the cart is tracked first. The cart sheet then opens with no layer item.
        binding.stCartViewHolder.setOnClickListener {
            tracker.track(
                AnalyticsEvent.CartViewClicked,
                storylyGroupItem,
                storylyItem,
                cart = cart
            )
            showCartSheet(null)
        }
    }

    private fun setCartView(itemCount: Int?) {
        // The update is posted so that it runs on the UI thread after the current pass. It reads
        // storylyItem when the posted code runs, not at call time.
        post {
            val storyItem = storylyItem
            // The holder is shown only when a current story exists, that story has a cart and
            // carts are enabled in config.
            storylyCartView.holder.visibility =
                if (storyItem == null || !storyItem.hasCart || !config.product.isCartEnabled) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // The count is set whatever the visibility; a missing cart gives a null count, which
            // is passed on as is.
            storylyCartView.itemCount = itemCount
        }
    }

    /**
     * Tracks Dismissed with a back_button_pressed flag, then hands over to onDismissed; playback
     * is not paused here.
     */
    fun onBackPressed() {
        tracker.track(
            AnalyticsEvent.Dismissed,
            storylyGroupItem,
            storylyItem,
            extras = buildJsonObject {
                put("back_button_pressed", true)
            }
        )
        onDismissed()
    }

    fun pause() {
        // Only a Started view can pause. From Idle or Paused this is a no-op, so Paused is never
        // tracked twice.
        if (currentState != PlaybackState.Started) return
        currentState = PlaybackState.Paused
        reelsLayerContainerView.pause()
        // The layer and the footer timer are both paused, so media and progress bar stop together.
        reelsFooterView.progressManager.apply {
            isPlaying = false
            timer?.pause()
        }
        tracker.track(AnalyticsEvent.Paused, storylyGroupItem, storylyItem)
    }

    /**
     * Unlike reset(), this does not return to Idle: a Started view ends Paused, so a later
     * resume() still passes its state check.
     */
    fun stop() {
        pause()
        reelsFooterView.progressManager.reset()

        // The layer is looked up by this view's own index, while resume() and start() use the
        // container's index. Both are kept equal by showNextStory and by the container's index
        // callback.
        reelsLayerContainerView.getLayerView(storylyCurrentIndex)?.stop()
    }

    /**
     * Returns the view to a blank Idle state; awaitingFirstView and the cart field are kept, and
     * only the cart view is reset.
     */
    fun reset() {
        // Pending impression callbacks are cancelled first, so a story that was reset never
        // reports an impression.
        impressionHandler.removeCallbacksAndMessages(null)
        // Resource id 0 removes any background from the root.
        binding.root.setBackgroundResource(0)
        // Returning to Idle re-enables prepareStory(), which only runs from Idle.
        currentState = PlaybackState.Idle
        reelsFooterView.progressManager.reset()
        storylyCartView.reset()
        reelsGroupVideoDurationView.setVisible(false)
        reelsGroupPlayIconView.setVisible(false)
        // The container is paused rather than reset; only release() resets it.
        reelsLayerContainerView.pause()

        reelsLayerContainerView.getLayerView(storylyCurrentIndex)?.stop()
    }

    fun resume() {
        // Only a Paused view resumes. An Idle view must go through start().
        if (currentState != PlaybackState.Paused) return
        currentState = PlaybackState.Started
        tracker.track(AnalyticsEvent.Resumed, storylyGroupItem, storylyItem)
        reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)?.apply {
            isPlaying = true
            eventHandler?.handle(LayerResumed)
        }
        reelsFooterView.progressManager.apply {
            isPlaying = true
            timer?.resume()
        }
        // The play icon, which togglePlayback may have shown, is hidden once playback continues.
        reelsGroupPlayIconView.setVisible(false)
    }

    /**
     * Starting from Paused is also allowed: it tracks Viewed again, schedules another impression
     * and restarts the footer from 0 instead of continuing.
     */
    fun start() {
        // Calling this again while already Started does nothing. That keeps Viewed from being
        // tracked twice and the impression from being scheduled twice.
        if (currentState == PlaybackState.Started) return
        // The first call only arms the view; playback begins on the next call.
        if (!awaitingFirstView) {
            awaitingFirstView = true
            return
        }
        currentState = PlaybackState.Started
        // Viewed uses the story current now; the impression reads the story again when its delayed
        // call fires.
        tracker.track(AnalyticsEvent.Viewed, storylyGroupItem, storylyItem)

        // The impression fires after 2000 ms for video stories and after 1000 ms for all others.
        // reset() removes this pending callback, so a story left before the delay ends records no
        // impression.
        impressionHandler.postDelayed(
            { trackImpression() },
            if (storylyItem?.type == StoryType.Video) {
                2000L
            } else {
                1000L
            }
        )
        storylyItem?.let {
            // A story in a Live group is always marked unseen when it starts. In any other group
            // it is marked seen.
            it.seen = storylyGroupItem?.type != StoryGroupType.Live
        }

        // The group-start hook runs on every successful start, not only for the first story of the
        // group.
        storylyGroupItem?.let {
            onStorylyGroupStart?.invoke(it)
        }

        // With no current story the duration is null, and it is passed to the progress manager as
        // is.
        val duration = storylyItem?.duration
        // The footer timer starts from 0 only when its progress is visible. Otherwise only the
        // layer view is started.
        if (reelsFooterView.isProgressVisible()) {
            reelsFooterView.progressManager.start(duration, 0L)
        }
        // LayerStarted goes to the layer found by the container's index, after the footer timer
        // has started.
        reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)?.apply {
            isPlaying = true
            eventHandler?.handle(LayerStarted)
        }
    }

    /**
     * Pushes the current story to the footer, centre view and action manager, and the group to the
     * sidebar; prepareStory() calls it only for LongVideo stories.
     */
    fun updateViews() {
        reelsFooterView.storylyItem = storylyItem
        storylyCenterView.storylyItem = storylyItem
        reelsSidebarView.storylyGroupItem = storylyGroupItem
        actionManager.storylyItem = storylyItem
    }

    fun prepareStory() {
        // Setup happens only once per Idle period, and only when a current story exists.
        if (currentState != PlaybackState.Idle) return
        val storyItem = storylyItem ?: return
        // Stories whose layer data failed to parse are reported as ParseFailed. The view then
        // moves to the next story after 400 ms instead of showing them.
        if (storyItem.layerData() == null) {
            tracker.track(
                AnalyticsEvent.ParseFailed,
                storylyGroupItem,
                storyItem,
                extras = buildJsonObject {
                    // The text joins group id, story id and parse error, for example a group g1
                    // and story s2 give StoryLazyParseFailed-sg:g1-s:s2-error: followed by the
                    // error; a missing group id leaves sg: empty.
                    put(
                        "error",
                        "StoryLazyParseFailed-sg:${storylyGroupItem?.groupId ?: ""}-s:${storyItem.storyId}-error:${storyItem.parseError}"
                    )
                }
            )
            // The skip is posted on impressionHandler, so a reset() before the 400 ms pass cancels
            // it.
            impressionHandler.postDelayed(
                { showNextStory() },
                400L
            )
            return
        }

        // Only LongVideo stories refresh the footer, centre view, sidebar and action manager at
        // this point.
        if (storyItem.type == StoryType.LongVideo) {
            updateViews()
        }

        // The layer area is sized to the screen width and centred, independently of this view's
        // own width.
        binding.storylyLayerView.layoutParams =
            RelativeLayout.LayoutParams(
                getScreenRect().width(),
                MATCH_PARENT,
            ).apply {
                addRule(CENTER_HORIZONTAL)
            }
        // The layer at the container's index is set up with storyItem, which came from this view's
        // index, so the two indexes must agree here.
        reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)?.setup(storyItem)
    }

    fun showNextStory() {
        // The view advances unless the current story is the last one. When the container index is
        // null, null+1 is null and never equals the size, so the branch is entered.
        if (reelsLayerContainerView.storylyCurrentIndex?.plus(1) != storylyGroupItem?.stories?.size) {
            // reset() must run before the index moves, so it stops the old layer rather than the
            // new one.
            reset()
            // For example, with 3 stories an index of 1 moves to 2, while an index of 2 gives 3,
            // equal to the size, so nothing happens.
            reelsLayerContainerView.storylyCurrentIndex = reelsLayerContainerView.storylyCurrentIndex?.plus(1)
            // This view's index is copied from the container's; its observer re-derives
            // storylyItem before prepareStory() reads it.
            storylyCurrentIndex = reelsLayerContainerView.storylyCurrentIndex
            prepareStory()
        }
    }

    fun release() {
        // The container is reset before this view's own reset, and awaitingFirstView is cleared so
        // the next start() needs two calls again.
        reelsLayerContainerView.reset()
        awaitingFirstView = false
        reset()
    }

    fun applyPendingStories() {
        // The count is taken before the filtering below. The difference afterwards is the number
        // of stories that stayed in the group. For example, 3 pending stories with 1 removed by
        // the check gives addedCount = 2.
        val pendingCount = pendingStoryItems.size
        val iterator = pendingStoryItems.iterator()
        // With the default map from mutableMapOf, entries are visited in insertion order, not by
        // key, so an earlier insert can shift where a later key lands.
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val storyItem = entry.value
            // A story is inserted and dropped from the pending map when it skips the condition
            // check or onStoryConditionCheck returns true. Stories that fail stay pending.
            if (storyItem.skipConditionCheck ||
                onStoryConditionCheck(storyItem)) {
                // Each story is inserted at its map key as an index, or at the end when a
                // story that stays pending leaves the list shorter than that index.
                storylyGroupItem?.stories?.let { it.add(minOf(entry.key, it.size), storyItem) }
                iterator.remove()
            }
        }
        // Null entries are stripped from the group's story list after the inserts.
        storylyGroupItem?.stories?.removeAll { it == null }
        val addedCount = pendingCount - pendingStoryItems.size

        if (addedCount > 0) {
            // The container is rebuilt with the enlarged group only when at least one story was
            // added.
            reelsLayerContainerView.setupGroupItem(storylyGroupItem)
            // New bars are added after a 100 ms delay, once setupGroupItem has rebuilt the layers.
            // This Handler uses the calling thread's looper.
            Handler().postDelayed({
                addProgressBars(addedCount)
            }, 100L)
        }
    }

    /**
     * Turns off the container's horizontal scrolling and dismisses the action manager's sheet;
     * playback state is untouched.
     */
    fun resetScroll() {
        reelsLayerContainerView.setHorizontalScrollActive(false)
        actionManager.dismiss()
    }

    /**
     * A null play time is ignored, so the last stored value stays.
     */
    private fun updateLastPlayTime(playTime: Long?) {
        if (playTime != null) {
            storylyItem?.lastPlayTime = playTime
        }
    }

    private fun updateVideoDuration(duration: Long?) {
        // The duration label is only refreshed while the footer is hidden.
        if (reelsFooterView.state != VisibilityState.HIDE) return
        val durationView = reelsGroupVideoDurationView
        val durationTextView = durationView.binding.durationText
        val localization = durationView.localizationManager
        // A null duration falls back to the default localized text.
        val durationText = if (duration == null) {
            localization.getString(R.string.st_default_long_video_time_text)
        } else {
            // For example, 125000 ms gives seconds = 5 and minutes = 2, shown as "2:05". Seconds
            // below 10 are zero-padded; minutes are not.
            val seconds = (duration / 1000.0f % 60.0f).toInt()
            val minutes = (duration / 1000.0f / 60.0f).toInt()
            "$minutes:${if (seconds < 10) "0$seconds" else seconds.toString()}"
        }
        // The formatted time goes into a second localized template rather than being shown
        // directly.
        durationTextView.text = localization.getString(R.string.st_long_video_time_text, durationText)
    }

    private fun completeStory() {
        // Complete is only tracked for a story that is currently Started.
        if (currentState != PlaybackState.Started) return
        tracker.track(AnalyticsEvent.Complete, storylyGroupItem, storylyItem)
        // The layer is told it completed only after Complete has been tracked.
        reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)?.complete()
    }

    private fun showProductDetail(layerItem: LayerItem, products: List<STRProductItem>?) {
        // Without product data the method returns before tracking, pausing or opening anything.
        val productLayer = layerItem.productData ?: return
        tracker.track(
            AnalyticsEvent.ProductSheetOpened,
            storylyGroupItem,
            storylyItem,
            storylyLayerItem = layerItem,
            extras = buildJsonObject {
                // Products passed as null produce an empty products array.
                putJsonArray("products") {
                    products?.forEach { product ->
                        add(buildJsonObject {
                            product.serialize(this, config.language, config.country)
                        })
                    }
                }
            },
            cart = cart
        )
        // Playback is paused while the sheet is open. The sheet's dismiss callback resumes it.
        pause()
        val productSheet = ProductDetailSheet(
            context,
            products ?: emptyList(),
            config,
            { resume() },
            productLayer,
            localizationManager
        )
        productSheet.onBottomSheetDrag = {
            onBottomSheetDrag()
        }
        // Selection only tracks the event; it neither pauses, resumes nor changes the cart.
        productSheet.onProductSelected = { product ->
            tracker.track(
                AnalyticsEvent.ProductSelected,
                storylyGroupItem,
                storylyItem,
                storylyLayerItem = layerItem,
                extras = buildJsonObject {
                    putJsonArray("products") {
                        add(buildJsonObject {
                            product?.serialize(this, config.language, config.country)
                        })
                    }
                },
                cart = cart
            )
        }
        // The sheet's onSuccess and onFail are handed to the tracker call, so whether they fire
        // depends on the tracker; this view does not change its cart here.
        productSheet.onBuyNowClick = { product, quantity, onSuccess, onFail ->
            val cartItem = STRCartItem(product, quantity, null, null)
            tracker.track(
                AnalyticsEvent.ProductAdded,
                storylyGroupItem,
                storylyItem,
                storylyLayerItem = layerItem,
                extras = buildJsonObject {
                    putJsonArray("products") {
                        add(buildJsonObject {
                            product.serialize(this, config.language, config.country)
                        })
                    }
                },
                onSuccess = { result -> onSuccess(result) },
                onFail = { failure -> onFail(failure) },
                cart = cart,
                cartItem = cartItem
            )
        }
        // After a successful buy now, the product-added sheet opens over this view.
        productSheet.onBuyNowSuccess = {
            showProductAddedSheet(layerItem, productLayer)
        }
        productSheet.onWishlistUpdate = { event, product, onSuccess, onFail ->
            updateWishlist(event, product, onSuccess, onFail, true)
        }
        // The sheet is added as a full-size child of this layout, above the views already there.
        addView(productSheet, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // The collapsed state is set after the sheet has been laid out, which is why the call is
        // posted.
        productSheet.post {
            productSheet.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Any footer state other than SHOW counts as hidden, so the tap then shows the footer.
     */
    private fun toggleFooter() {
        val footerView = reelsFooterView
        if (footerView.state == VisibilityState.SHOW) {
            footerView.hide(footerView.binding.root)
        } else {
            footerView.show(footerView.binding.root)
        }
    }

    private fun trackImpression() {
        // Group and story are read when the delayed call runs, so they belong to the story current
        // at that moment.
        val groupItem = storylyGroupItem
        val storyItem = storylyItem
        // All products from every product layer of the story are collected. The products map
        // values are lists, hence the double flatten. The "products" key is only written when at
        // least one product exists.
        val impressionProducts = storylyItem?.layerData()
            ?.layers
            ?.mapNotNull { layerItem ->
                layerItem?.productData
            }
            ?.map { productLayer -> productLayer.products.values }
            ?.flatten()
            ?.flatten()
        // With no products the payload is an empty JSON object; for example, two product layers
        // holding 2 and 3 products give a products array of 5.
        val payload = buildJsonObject {
            if (!impressionProducts.isNullOrEmpty()) {
                putJsonArray("products") {
                    impressionProducts.forEach { product ->
                        add(buildJsonObject {
                            product.serialize(this, config.language, config.country)
                        })
                    }
                }
            }
        }

        tracker.track(
            AnalyticsEvent.Impression,
            groupItem,
            storyItem,
            extras = payload
        )
    }

    private fun hideControlsForLongPress() {
        // Only the duration label is shown during the long press; layers and every control are
        // hidden.
        reelsGroupVideoDurationView.setVisible(true)
        reelsGroupPlayIconView.setVisible(false)
        reelsFooterView.setVisible(false)
        storylyHeaderView.setVisible(false)
        reelsSidebarView.setVisible(false)
        reelsLayerContainerView.setLayerVisibility(false)
        // pause() runs last, after the controls are hidden. It has no effect unless the view is
        // Started.
        pause()
    }

    private fun showControlsAfterLongPress() {
        // The duration label and the play icon both end up hidden, whatever they showed before the
        // long press.
        reelsGroupVideoDurationView.setVisible(false)
        reelsGroupPlayIconView.setVisible(false)
        reelsFooterView.setVisible(true)
        storylyHeaderView.setVisible(true)
        reelsSidebarView.setVisible(true)
        reelsLayerContainerView.setLayerVisibility(true)
        // resume() has no effect unless the view is Paused, so releasing a long press on an idle
        // view does not start playback.
        resume()
    }

    /**
     * currentState is not checked, so a restart tracks Complete from any state.
     */
    private fun restart() {
        val footerView = reelsFooterView
        val duration = storylyItem?.duration
        if (footerView.isProgressVisible()) {
            footerView.progressManager.start(duration, 0L)
        }
        // The footer restarts from 0 before the layer seeks to 0. Complete is tracked for the
        // finished pass.
        reelsLayerContainerView.seekTo(0L)
        tracker.track(AnalyticsEvent.Complete, storylyGroupItem, storylyItem)
    }

    private fun handleActionClick(layerItem: LayerItem?, actionUrl: String?, products: List<STRProductItem>?) {
        // The clicked URL and its first product are written into the story's layer data before the
        // host callback and tracking run.
        storylyItem?.layerData()?.actionUrl = actionUrl
        products?.firstOrNull()?.let { product ->
            storylyItem?.layerData()?.actionProducts = listOf(product)
        }
        // The host action callback is skipped for Ad groups. ActionClicked is still tracked for
        // them.
        if (storylyGroupItem?.type != StoryGroupType.Ad) {
            storylyItem?.let {
                onStorylyActionClicked(it.toStory())
            }
        }
        tracker.track(
            AnalyticsEvent.ActionClicked,
            storylyGroupItem,
            storylyItem,
            storylyLayerItem = layerItem,
            extras = buildJsonObject {
                // click_url is written even when actionUrl is null, and products holds at most the
                // first product.
                put("click_url", actionUrl)
                products?.firstOrNull()?.let { product ->
                    putJsonArray("products") {
                        add(buildJsonObject {
                            product.serialize(this, config.language, config.country)
                        })
                    }
                }
            }
        )
    }

    private fun togglePlayback() {
        // Toggling applies only to video and long video stories that have left Idle. The footer
        // timer, the layer and the play icon are each flipped from their own current flag, not
        // from currentState.
        if (currentState == PlaybackState.Idle) return
        // The story type is read from the group's selectedStory, not from storylyItem.
        when (storylyGroupItem?.selectedStory?.type) {
            StoryType.Video, StoryType.LongVideo -> {
                val playIconView = reelsGroupPlayIconView
                if (playIconView.state == VisibilityState.SHOW) {
                    playIconView.hide(playIconView.holder)
                } else {
                    playIconView.show(playIconView.holder)
                }

                val progressManager = reelsFooterView.progressManager
                if (progressManager.isPlaying) {
                    progressManager.isPlaying = false
                    progressManager.timer?.pause()
                } else {
                    progressManager.isPlaying = true
                    progressManager.timer?.resume()
                }

                var isPlaying: Boolean? = null
                reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)?.let { layerView ->
                    if (layerView.isPlaying) {
                        layerView.isPlaying = false
                        layerView.eventHandler?.handle(LayerPaused)
                    } else {
                        layerView.isPlaying = true
                        layerView.eventHandler?.handle(LayerResumed)
                    }
                    // Paused or Resumed is tracked only when a layer view exists. It reflects the
                    // layer's new state, and currentState is not changed.
                    isPlaying = layerView.isPlaying
                }
                isPlaying?.let {
                    if (it) {
                        tracker.track(AnalyticsEvent.Resumed, storylyGroupItem, storylyItem)
                    } else {
                        tracker.track(AnalyticsEvent.Paused, storylyGroupItem, storylyItem)
                    }
                }
            }
            else -> {}
        }
    }

    private fun seekStory(targetTime: Long) {
        // Seeked is tracked even when the seek itself is ignored below. A missing current time is
        // reported as 0.
        val currentTime = storylyItem?.currentTime ?: 0L
        tracker.track(
            AnalyticsEvent.Seeked,
            storylyGroupItem,
            storylyItem,
            extras = buildJsonObject {
                put("current_time", currentTime)
                put("target_time", targetTime)
            }
        )
        val state = currentState
        // Seeking is ignored while Idle.
        if (state != PlaybackState.Paused && state != PlaybackState.Started) return
        reelsLayerContainerView.seekTo(targetTime)
        val progressManager = reelsFooterView.progressManager
        // The progress manager is reset before starting again, so the bar redraws from targetTime
        // rather than continuing.
        progressManager.reset()
        // The timer restarts from the target time, using the duration held by the progress
        // manager's own story.
        progressManager.start(progressManager.storylyItem?.duration, targetTime)
    }

    /**
     * Each footer tick overwrites the story's stored time and duration, which seekStory and
     * restart read later.
     */
    private fun updateProgress(currentTime: Long, duration: Long) {
        storylyItem?.currentTime = currentTime
        storylyItem?.duration = duration
        reelsLayerContainerView.getLayerView(reelsLayerContainerView.storylyCurrentIndex)
            ?.updateProgress(currentTime, duration)
    }

    private fun setControlsVisible(visible: Boolean) {
        // The play icon is always hidden here, whichever way the controls go.
        reelsGroupPlayIconView.setVisible(false)
        val footerView = reelsFooterView
        if (visible) {
            footerView.show(footerView.binding.root)
        } else {
            footerView.hide(footerView.binding.root)
        }
        storylyHeaderView.setVisible(visible)
        reelsSidebarView.setVisible(visible)
    }

    private fun shareStory(shareType: ShareType) {
        // Sharing is skipped when there is no index, no story at that index or no group.
        val index = storylyCurrentIndex ?: return
        // A null entry at the index ends sharing; the index itself must lie inside the list, since
        // plain get is used here.
        val story = storylyGroupItem?.stories?.get(index) ?: return
        val groupItem = storylyGroupItem ?: return
        // For example, a configured URL ending in /{story_group_id}/{story_id} with group id g7
        // and story id 42 ends in /g7/42; every occurrence of each placeholder is replaced.
        val storyId = story.storyId
        // The placeholders {story_id} and {story_group_id} in the configured URL are replaced with
        // this story's ids.
        val shareUrl = config.share.url
            .replace("{story_id}", storyId)
            .replace("{story_group_id}", groupItem.groupId)
        val linkShare = ShareHelper(context).LinkShare(shareUrl)
        // Each share target is chosen by the ShareType ordinal, so reordering that enum changes
        // which branch runs. Unknown ordinals do nothing but are still tracked as LinkShared.
        when (shareType.ordinal) {
            0 -> linkShare.share(storyId)
            1 -> {
                // The bitmap comes from the layer at the container's index and is null when no
                // such layer exists; it is passed to ImageShare as is.
                val bitmap = reelsLayerContainerView
                    .getLayerView(reelsLayerContainerView.storylyCurrentIndex)
                    ?.captureBitmap(false)
                ShareHelper(context).ImageShare(bitmap)
                    .share(storyId, config.share.isAppLogoVisible)
            }
            2 -> copyToClipboard(context, "shareUrl", shareUrl)
            // This branch does nothing unless an app id is configured.
            3 -> config.share.facebookAppID?.let { facebookAppId ->
                val bitmap = reelsLayerContainerView
                    .getLayerView(reelsLayerContainerView.storylyCurrentIndex)
                    ?.captureBitmap(false)
                ShareHelper(context).ImageShare(bitmap)
                    .shareToFacebookStories(facebookAppId, config.share.isAppLogoVisible)
            }
            // Each of these branches targets one installed app by its package name.
            4 -> linkShare.shareWithApp("com.instagram.android")
            5 -> linkShare.shareWithApp("com.whatsapp")
            6 -> linkShare.shareWithApp("com.twitter.android")
            7 -> linkShare.shareWithApp("com.facebook.katana")
            else -> {}
        }
        // LinkShared is tracked with the story taken from the list at storylyCurrentIndex.
        tracker.track(AnalyticsEvent.LinkShared, storylyGroupItem, story)
    }

    /**
     * This sheet does not pause playback itself; it opens from the product sheet, which has
     * already paused it, and its close callback resumes.
     */
    private fun showProductAddedSheet(layerItem: LayerItem, productLayer: StorylyProductLayer) {
        val productAddedSheet = ProductAddedSheet(
            context,
            config,
            productLayer,
            {
                // CartButtonClicked is tracked even when carts are disabled and no sheet opens.
                if (config.product.isCartEnabled) {
                    showCartSheet(layerItem)
                }
                tracker.track(
                    AnalyticsEvent.CartButtonClicked,
                    storylyGroupItem,
                    storylyItem,
                    storylyLayerItem = layerItem,
                    cart = cart
                )
            },
            { resume() }
        )
        addView(productAddedSheet, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        productAddedSheet.post {
            productAddedSheet.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    // Widens the progress bar row after pending stories were added to the group.
    private fun addProgressBars(addedCount: Int) {
        val progressBarGroup = reelsFooterView.progressBarGroup
        val currentPlayTime = progressBarGroup.progressBars
            .safeGet(progressBarGroup.currentIndex())
            ?.currentPlayTime
        // Bars are only added when the current bar has a play time. When it has none, the row is
        // left unchanged, but the index is still recomputed below.
        if (currentPlayTime != null) {
            progressBarGroup.currentPlayTime = currentPlayTime
            val size = progressBarGroup.progressBars.size
            // Every bar, old and new, gets an equal weight of 1/(existing + added). For example, 4
            // existing bars plus 2 added gives each bar a weight of 1/6. The same params object is
            // shared by all bars.
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f / (size + addedCount))
            params.setMargins(
                progressBarGroup.progressBarLayout.resources
                    .getDimensionPixelSize(R.dimen.reels_progress_bar_gap_left_padding),
                progressBarGroup.progressBarLayout.resources
                    .getDimensionPixelSize(R.dimen.reels_progress_bar_gap_top_padding),
                progressBarGroup.progressBarLayout.resources
                    .getDimensionPixelSize(R.dimen.reels_progress_bar_gap_right_padding),
                progressBarGroup.progressBarLayout.resources
                    .getDimensionPixelSize(R.dimen.reels_progress_bar_gap_bottom_padding)
            )
            params.height = progressBarGroup.progressBarLayout.resources
                .getDimensionPixelSize(R.dimen.reels_progress_bar_height)
            for (i in 0 until addedCount) {
                val progressBar = ReelsProgressBar(
                    ContextThemeWrapper(progressBarGroup.progressBarLayout.context, R.style.StorylyConfig),
                    null,
                    android.R.attr.progressBarStyleHorizontal,
                    progressBarGroup.config
                )
                // New bars are appended at the end of the row, whatever index the new stories were
                // inserted at.
                progressBarGroup.progressBars.add(progressBar)
                progressBarGroup.progressBarLayout.addView(progressBar)
            }
            progressBarGroup.progressBars.forEach {
                it.layoutParams = params
            }
        }
        // The current index is recomputed by identity lookup, because inserted stories may have
        // shifted the position of the playing story.
        storylyCurrentIndex = storylyGroupItem?.stories?.indexOf(storylyItem)
    }

    private fun showCartSheet(layerItem: LayerItem?) {
        // The view pauses before deciding which sheet to show. When the cart is empty and the
        // story has no product layer, nothing opens and playback stays paused.
        pause()
        // The product layer is taken from the story at this view's index, and only the first
        // product layer counts.
        val story = storylyGroupItem?.stories?.safeGet(storylyCurrentIndex)
        val productLayer = story?.layerData()
            ?.layers
            ?.mapNotNull { it?.productData }
            ?.firstOrNull()
        val items = cart?.items
        if (items != null && items.isNotEmpty()) {
            // cart is read again into a local so the sheet gets a non-null cart.
            val currentCart = cart ?: return
            val cartSheet = CartSheet(
                context,
                config,
                currentCart,
                productLayer,
                { resume() }
            )
            // ProductUpdated covers a null item or any non-zero quantity; only an existing item
            // whose quantity is 0 is reported as ProductRemoved, and the check reads
            // cartItem.quantity, not the quantity argument.
            cartSheet.onUpdateCart = { cartItem, quantity, onSuccess, onFail ->
                val event = if (cartItem == null || cartItem.quantity != 0) {
                    AnalyticsEvent.ProductUpdated
                } else {
                    AnalyticsEvent.ProductRemoved
                }
                tracker.track(
                    event,
                    storylyGroupItem,
                    storylyItem,
                    storylyLayerItem = layerItem,
                    extras = buildJsonObject {
                        putJsonArray("products") {
                            add(buildJsonObject {
                                cartItem?.item?.serialize(this, config.language, config.country)
                            })
                        }
                    },
                    onSuccess = { result -> onSuccess(result) },
                    onFail = { failure -> onFail(failure) },
                    cart = cart,
                    cartItem = cartItem
                )
            }
            // Checkout resumes playback first, then tracks CheckoutButtonClicked with the current
            // cart.
            cartSheet.onGoToCheckout = {
                resume()
                tracker.track(
                    AnalyticsEvent.CheckoutButtonClicked,
                    storylyGroupItem,
                    storylyItem,
                    storylyLayerItem = layerItem,
                    cart = cart
                )
            }
            addView(cartSheet, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            cartSheet.post {
                cartSheet.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            return
        }
        // An empty or missing cart with a product layer shows the empty-cart dialog, which resumes
        // playback when it closes.
        if (productLayer != null) {
            EmptyCartDialog(
                context,
                config,
                productLayer.cartUrl,
                { resume() },
                localizationManager
            ).show()
        }
    }

    private fun updateWishlist(
        event: StorylyEvent,
        product: STRProductItem?,
        onSuccess: ((STRProductItem?) -> Unit)?,
        onFail: ((STRWishlistEventResult?) -> Unit)?,
        fromProductSheet: Boolean
    ) {
        // The wrappers turn the optional callbacks into non-null functions; a null onSuccess or
        // onFail becomes a no-op.
        val successHandler: (STRProductItem?) -> Unit = { updatedProduct ->
            onSuccess?.invoke(updatedProduct)
        }
        val failHandler: (STRWishlistEventResult?) -> Unit = { result ->
            onFail?.invoke(result)
        }
        // The wishlist update is forwarded to the host. When no host handler is set, neither
        // callback ever fires. The fromProductSheet flag does not affect the forwarding.
        onWishlistUpdate?.invoke(event, product, successHandler, failHandler)
    }
}
