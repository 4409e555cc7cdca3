/*
 * Hosts a vertical story feed inside a FrameLayout. It asks a DataProcessingManager for feed data,
 * merges the results into an ordered group list for a lazily built StorylyGroupRecyclerView, and
 * relays playback, analytics and product events to the host's listeners. Incoming data is posted
 * to the main thread and reordered by updateStorylyGroupItems. Selecting index 0 then prepares the
 * chosen group and, unless paused, starts it after a short delay. setupView attaches the layout
 * and wires the recycler's callbacks, tutorial overlay and cart once. Visibility tracking runs
 * only between window attach and detach.
 */
package com.appsamurai.storyly.verticalfeed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.provider.FontRequest
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import com.appsamurai.storyly.R
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.ad.StorylyAdViewProvider
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.AnalyticsTracker
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.analytics.VisibilityChecker
import com.appsamurai.storyly.analytics.toVerticalFeedEvent
import com.appsamurai.storyly.analytics.toVerticalFeedGroup
import com.appsamurai.storyly.analytics.toVerticalFeedItem
import com.appsamurai.storyly.analytics.toVerticalFeedItemComponent
import com.appsamurai.storyly.data.StoryGroup2
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.ad.AdViewManager
import com.appsamurai.storyly.data.managers.network.NetworkSource
import com.appsamurai.storyly.data.managers.processing.DataProcessingManager
import com.appsamurai.storyly.data.managers.processing.RequestType
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRCartItem
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.storage.LoadCompletedEventSharedPreferences
import com.appsamurai.storyly.data.managers.storage.OnScreenEventSharedPreferences
import com.appsamurai.storyly.data.managers.storage.SeenStateSharedPreferencesManager
import com.appsamurai.storyly.data.managers.storage.TutorialEventSharedPreferences
import com.appsamurai.storyly.databinding.StorylyVerticalFeedBinding
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.util.updateScreenRect
import com.appsamurai.storyly.verticalfeed.group.ReelsGroupView
import com.appsamurai.storyly.verticalfeed.group.StorylyGroupRecyclerView
import com.appsamurai.storyly.verticalfeed.listener.StorylyVerticalFeedPresenterListener
import com.appsamurai.storyly.verticalfeed.listener.StorylyVerticalFeedPresenterProductListener
import com.appsamurai.storyly.verticalfeed.reelslist.ReelsLoadingView
import java.lang.ref.WeakReference
import kotlin.properties.Delegates
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Listener and provider properties are optional; each callback site checks for null and skips the
 * call when one is unset.
 */
class StorylyVerticalFeedPresenterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Each assignment is pushed to the data manager, which also forces that lazy manager to be
     * built. Set it before the recycler view is first read, because the recycler is constructed
     * with the config held at that moment.
     */
    var storylyVerticalFeedInit: StorylyVerticalFeedInit by Delegates.observable(
        StorylyVerticalFeedInit("")
    ) { _, _, newValue ->
        reelsDataManager.storylyInit = newValue
    }

    var storylyVerticalFeedListener: StorylyVerticalFeedPresenterListener? = null
    var storylyVerticalFeedProductListener: StorylyVerticalFeedPresenterProductListener? = null
    var storylyVerticalFeedAdViewProvider: StorylyAdViewProvider? = null

    /**
     * Every assignment, including the one in setupView, is forwarded to the recycler view,
     * creating it if needed.
     */
    private var cart: STRCart? by Delegates.observable<STRCart?>(null) { _, _, newValue ->
        storylyGroupRecyclerView.cart = newValue
    }

    /**
     * Stays null until the getter below is first read; pause, play and the index getter read this
     * field directly so they never build the view.
     */
    private var storylyGroupRecyclerViewField: StorylyGroupRecyclerView? = null
    internal val storylyGroupRecyclerView: StorylyGroupRecyclerView
        get() {
            // Built on first access with the current init config and localization manager, then
            // cached so later reads return the same instance.
            return storylyGroupRecyclerViewField ?: StorylyGroupRecyclerView(
                context,
                storylyVerticalFeedInit.config,
                localizationManager
            ).also { storylyGroupRecyclerViewField = it }
        }

    /**
     * Reassigning replaces the recycler's items; updateStorylyGroupItems is the only writer and it
     * resets the selection to 0 right after.
     */
    private var storylyGroupItems: List<StorylyGroupItem> by Delegates.observable<List<StorylyGroupItem>>(
        ArrayList()
    ) { _, _, newValue ->
        storylyGroupRecyclerView.storylyGroupItems = newValue
    }
    /**
     * Reads null until the recycler exists, since it goes through the backing field rather than
     * the getter.
     */
    internal var selectedStorylyGroupIndex: Int?
        get() = storylyGroupRecyclerViewField?.selectedStorylyGroupIndex
        set(value) {
            // Builds the recycler if needed and captures it locally, so the delayed task prepares
            // that same instance.
            val storylyGroupRecyclerView = storylyGroupRecyclerView
            storylyGroupRecyclerView.selectedStorylyGroupIndex = value

            // After SHOWCASE_DELAY (150 ms) the recycler is prepared and, only if not paused at
            // that moment, the group at the selected index is started.
            Handler(Looper.getMainLooper()).postDelayed({
                showSelectedGroup(storylyGroupRecyclerView, this)
            }, SHOWCASE_DELAY)
        }

    var activity: WeakReference<Activity>? = null
    /**
     * Starts true, so nothing plays until play() is called; showSelectedGroup checks it when the
     * delayed task runs, not when the index is set.
     */
    internal var isPaused: Boolean = true

    private val seenStateSharedPreferencesManager: SeenStateSharedPreferencesManager by lazy {
        SeenStateSharedPreferencesManager(context)
    }

    private val onScreenEventSharedPreferences: OnScreenEventSharedPreferences by lazy {
        OnScreenEventSharedPreferences(context)
    }

    private val loadCompletedEventSharedPreferences: LoadCompletedEventSharedPreferences by lazy {
        LoadCompletedEventSharedPreferences(context)
    }

    private val adViewManager: AdViewManager by lazy {
        AdViewManager(
            AdViewLoadCallback(this),
            AdViewEventCallback(this),
        )
    }

    /**
     * Receives this view so it can deliver loaded data back; the init observer and every fetch
     * share this one instance.
     */
    private val reelsDataManager: DataProcessingManager by lazy {
        DataProcessingManager(context, this)
    }

    /**
     * Attached in init, but its checks only run between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    private val visibilityChecker: VisibilityChecker by lazy {
        VisibilityChecker().apply {
            stateHandler = VisibilityStateHandler(this@StorylyVerticalFeedPresenterView, context)
            trackingHandler = VisibilityTrackingHandler(this@StorylyVerticalFeedPresenterView)
        }
    }

    private val reelsTutorialView: ReelsLoadingView by lazy {
        ReelsLoadingView(context)
    }

    private val tutorialEventSharedPreferences: TutorialEventSharedPreferences by lazy {
        TutorialEventSharedPreferences(context)
    }

    private val reelsTracker: AnalyticsTracker by lazy {
        AnalyticsTracker(context, this)
    }

    private val localizationManager: LocalizationManager by lazy {
        LocalizationManager(context)
    }

    /**
     * Inflated without a parent; setupView adds its root to this layout.
     */
    internal var binding: StorylyVerticalFeedBinding

    init {
        // Screen bounds are refreshed and EmojiCompat set up before the layout is inflated; the
        // visibility checker is attached here but started only on window attach.
        context.updateScreenRect()
        initEmoji()
        binding = StorylyVerticalFeedBinding.inflate(LayoutInflater.from(context))
        visibilityChecker.observe(this)
    }

    /**
     * Requests a product refresh; ProductDataUpdateCallback handles the given products only if the
     * request succeeds.
     */
    fun hydrateProducts(products: List<STRProductItem>) {
        // The callback is passed by name, so it fills the onSuccessfulFeed parameter of fetchData.
        fetchData(this, RequestType.ProductDataUpdate, onSuccessfulFeed = ProductDataUpdateCallback(products, this))
    }

    /**
     * Adds the products straight to the data manager without any request.
     */
    fun hydrateWishlist(products: List<STRProductItem>) {
        reelsDataManager.addProducts(products)
    }

    /**
     * The lookup is posted to the main thread, so true only means it was queued; an empty feed or
     * unknown id is reported through verticalFeedShowFailed instead.
     */
    fun open(groupId: String): Boolean {
        Handler(Looper.getMainLooper()).post {
            openGroupById(this, groupId)
        }
        return true
    }

    /**
     * Marks paused even when no recycler exists, so a later delayed start is skipped.
     */
    fun pause() {
        isPaused = true
        val storylyGroupRecyclerView = storylyGroupRecyclerViewField ?: return

        storylyGroupRecyclerView.pause()
    }

    /**
     * A recycler mid-playback resumes; an Idle one reassigns its own index, rerunning the setter
     * that prepares and starts the group after 150 ms. With no recycler yet the null state counts
     * as not Idle, so only isPaused changes.
     */
    fun play() {
        isPaused = false
        val storylyGroupRecyclerView = storylyGroupRecyclerViewField

        if (storylyGroupRecyclerView?.state != ReelsGroupView.PlaybackState.Idle) {
            storylyGroupRecyclerViewField?.resume() ?: return
        } else {
            selectedStorylyGroupIndex = storylyGroupRecyclerViewField?.selectedStorylyGroupIndex
        }
    }

    /**
     * Re-requests the main feed; results come back through the data manager's calls into this
     * view.
     */
    fun refresh() {
        fetchData(this, RequestType.StorylyData)
    }

    fun updateCart(cart: STRCart) {
        reelsDataManager.setCart(cart)
    }

    /**
     * requestType is not used here; every request type applies data the same way.
     */
    internal fun updateData(storylyData: StoryGroup2?, requestType: RequestType) {
        applyStorylyData(storylyData)
    }

    internal fun applyStorylyData(storylyData: StoryGroup2?) {
        // A null payload and an empty group list both take the placeholder branch below.
        var groupItems: List<StorylyGroupItem?> = storylyData?.groupItems ?: emptyList()
        if (groupItems.isEmpty()) {
            // Empty slots keep the feed laid out until data arrives
            groupItems = (0 until 4).map { null }
        }
        val orderedStoryGroupItems = groupItems
        // Applying groups changes views, so it is posted to the main thread.
        Handler(Looper.getMainLooper()).post {
            applyStorylyGroups(this, storylyData, orderedStoryGroupItems)
        }
    }

    /**
     * Records one-time analytics, tells the listener which groups loaded, and on a main feed load
     * may chain a product fallback request.
     */
    internal fun onStorylyDataLoaded(
        groupItems: List<StorylyGroupItem>,
        requestType: RequestType,
        source: NetworkSource,
        requestTime: Long
    ) {
        // OnScreen is sent once per storylyId; the flag is kept in shared preferences, so it
        // persists across app runs.
        if (!onScreenEventSharedPreferences.isEventSent(storylyVerticalFeedInit.storylyId)) {
            onScreenEventSharedPreferences.saveEvent(storylyVerticalFeedInit.storylyId)
            reelsTracker.trackEvent(AnalyticsEvent.OnScreen, null, null)
        }
        // LoadCompleted is tracked once per request type and storylyId, with the request time
        // saved alongside.
        if (!loadCompletedEventSharedPreferences.isEventSent(requestType, storylyVerticalFeedInit.storylyId)) {
            loadCompletedEventSharedPreferences.saveEvent(requestTime, requestType, storylyVerticalFeedInit.storylyId)
            // p_d is elapsed milliseconds: a request started at 10,000 and finished at 10,350
            // gives 350; d_s and r_t carry the source code and request type name.
            val loadInfo = buildJsonObject {
                put("d_s", source.code)
                put("r_t", requestType.name)
                put("p_d", System.currentTimeMillis() - requestTime)
            }
            reelsTracker.trackEvent(AnalyticsEvent.LoadCompleted, null, null, extras = loadInfo)
        }
        val storyGroupList = groupItems.map { it.toStoryGroup() }
        Handler(Looper.getMainLooper()).post {
            notifyVerticalFeedLoaded(this, storyGroupList, source)
        }
        // Only a main feed load with product info already known triggers the fallback request; its
        // success handler reads productInfoList when it runs and posts that list to the product
        // listener.
        if (reelsDataManager.productInfoList.isNotEmpty() && requestType == RequestType.StorylyData) {
            fetchData(this, RequestType.ProductFallbackUpdate, onSuccessfulFeed = {
                val productInfoList = reelsDataManager.productInfoList
                Handler(Looper.getMainLooper()).post {
                    storylyVerticalFeedProductListener?.verticalFeedHydration(this, productInfoList)
                }
            })
        }
    }

    /**
     * Merges incoming groups with the current list. Kept groups hold their incoming order, new
     * groups go to their position, pinned groups return to their index. Example: old A,B,C;
     * incoming A(pinned),C,B,D(position 0). New [D]; kept [A,C,B]; pinned (0,A); unpinned [C,B]; D
     * at 0 gives D,C,B; A at 0 gives A,D,C,B.
     */
    internal fun updateStorylyGroupItems(groupItems: List<StorylyGroupItem?>) {
        // Null placeholder slots are dropped here before merging.
        val newGroupItems = groupItems.filterNotNull().toMutableList()

        // On the first call the current list is empty, so every incoming group counts as new and
        // is placed by its position field alone.
        val oldGroupsID = storylyGroupItems.map { it.id }
        val newGroupsList = newGroupItems
            .filter { it.id !in oldGroupsID }

        // Keep only groups that were already present; new ones are placed below by their position
        newGroupItems.removeAll { it.id !in oldGroupsID }

        // Indexes are taken within the kept list, before unpinned groups are split out.
        val pinnedGroups = newGroupItems
            .withIndex()
            .filter { item -> item.value.pinned }
            .map { item ->
                item.index to item.value
            }

        val unpinnedGroups = newGroupItems.filter { it.pinned.not() }
        val sortedNewGroupList = unpinnedGroups.toMutableList()

        newGroupsList
            .forEach { storylyGroupItem ->
                val position = storylyGroupItem.position
                // A null position appends; a position past the end also appends instead of
                // throwing.
                if (position == null) {
                    sortedNewGroupList.add(storylyGroupItem)
                } else {
                    if (position >= sortedNewGroupList.size) {
                        sortedNewGroupList.add(storylyGroupItem)
                    } else {
                        sortedNewGroupList.add(position, storylyGroupItem)
                    }
                }
            }

        // Pinned groups go in last, in ascending index order, so each lands at its recorded index
        // unless the list is shorter, in which case it is appended.
        pinnedGroups.forEach { pair ->
            if (pair.first >= sortedNewGroupList.size) {
                sortedNewGroupList.add(pair.second)
            } else {
                sortedNewGroupList.add(pair.first, pair.second)
            }
        }

        storylyGroupItems = sortedNewGroupList
        // Setting 0 through the setter prepares the recycler and, when playing, starts the first
        // group after 150 ms.
        selectedStorylyGroupIndex = 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        visibilityChecker.start()
    }

    /**
     * Stops visibility tracking, then releases the recycler and the ad manager.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        visibilityChecker.stop()
        storylyGroupRecyclerView.release()
        adViewManager.release()
    }

    /**
     * Focus changes feed the visibility checker.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        visibilityChecker.onWindowFocusChanged(hasWindowFocus)
    }

    /**
     * EmojiCompat.get() throws IllegalStateException when no instance exists yet, so the catch
     * branch initialises it once per process with a downloadable font; later calls find the
     * instance and do nothing.
     */
    private fun initEmoji() {
        try {
            EmojiCompat.get().loadState
        } catch (exception: IllegalStateException) {
            val fontRequest = FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
            )
            // setReplaceAll(true) has EmojiCompat render every emoji it supports, not only those
            // the system font lacks.
            EmojiCompat.init(
                FontRequestEmojiCompatConfig(context, fontRequest)
                    .setReplaceAll(true)
                    .registerInitCallback(EmojiInitCallback())
            )
        }
    }

    companion object {
        /**
         * Used twice on the open path, before setting the index and again in the setter, so a
         * group opened by id starts about 300 ms after the posted lookup runs.
         */
        private const val SHOWCASE_DELAY = 150L

        /**
         * Maps internal groups and the network source to the public types before calling the
         * listener; without a listener nothing happens.
         */
        internal fun notifyVerticalFeedLoaded(
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
            storyGroupList: List<StoryGroup>,
            source: NetworkSource
        ) {
            storylyVerticalFeedPresenterView.storylyVerticalFeedListener?.verticalFeedLoaded(
                storylyVerticalFeedPresenterView,
                storyGroupList.map { storyGroup ->
                    storyGroup.toVerticalFeedGroup()
                },
                source.toDataSource()
            )
        }

        /**
         * Style is set on the config before the group list is merged and reassigned.
         */
        internal fun applyStorylyGroups(
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
            storylyData: StoryGroup2?,
            orderedStoryGroupItems: List<StorylyGroupItem?>
        ) {
            storylyVerticalFeedPresenterView.storylyVerticalFeedInit.config.setStorylyStyle(storylyData?.style)
            storylyVerticalFeedPresenterView.updateStorylyGroupItems(orderedStoryGroupItems)
        }

        /**
         * Always prepares the recycler, but starts a group only if the presenter is not paused and
         * a view exists at the selected index.
         */
        internal fun showSelectedGroup(
            it: StorylyGroupRecyclerView,
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView
        ) {
            it.prepare()

            if (storylyVerticalFeedPresenterView.isPaused.not()) {
                val currentItem = it.findGroupView(it.selectedStorylyGroupIndex)

                currentItem?.start()
            }
        }

        internal fun openGroupById(
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
            groupId: String
        ) {
            storylyVerticalFeedPresenterView.playGroupById(groupId)
        }

        internal fun setSelectedIndex(
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
            index: Int
        ) {
            storylyVerticalFeedPresenterView.selectedStorylyGroupIndex = index
        }

        /**
         * Every data request goes through the data manager; either callback may be null.
         */
        internal fun fetchData(
            storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
            requestType: RequestType,
            onEmptyFeed: (() -> Unit)? = null,
            onSuccessfulFeed: (() -> Unit)? = null
        ) {
            storylyVerticalFeedPresenterView.reelsDataManager.requestData(
                requestType,
                onEmptyFeed,
                onSuccessfulFeed
            )
        }
    }

    /**
     * Selects the group after SHOWCASE_DELAY; empty data and unknown ids report failure to the
     * listener and return false.
     */
    private fun playGroupById(groupId: String): Boolean {
        if (storylyGroupItems.isNotEmpty().not()) {
            storylyVerticalFeedListener?.verticalFeedShowFailed(
                this@StorylyVerticalFeedPresenterView,
                "Storyly cannot be played due to empty data"
            )
            return false
        }

        // indexOfFirst gives -1 when no id matches, which the next check rejects; duplicate ids
        // resolve to the first match.
        val storylyGroupIndex = storylyGroupItems.indexOfFirst { storylyGroupItem ->
            storylyGroupItem.id == groupId
        }

        if (storylyGroupIndex < 0) {
            storylyVerticalFeedListener?.verticalFeedShowFailed(
                this@StorylyVerticalFeedPresenterView,
                "Vertical feed cannot be played due to invalid/inactive vertical feed group"
            )
            return false
        }

        Handler(Looper.getMainLooper()).postDelayed({
            setSelectedIndex(this, storylyGroupIndex)
        }, SHOWCASE_DELAY)

        return true
    }

    /**
     * Does nothing without a listener; otherwise each non-null argument is mapped to its public
     * vertical feed type and nulls pass through.
     */
    internal fun onVerticalFeedEvent(
        storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
        storylyEvent: StorylyEvent,
        storyGroup: StoryGroup?,
        story: Story?,
        storyComponent: StoryComponent?
    ) {
        val storylyVerticalFeedPresenterListener =
            storylyVerticalFeedPresenterView.storylyVerticalFeedListener ?: return

        storylyVerticalFeedPresenterListener.verticalFeedEvent(
            storylyVerticalFeedPresenterView,
            storylyEvent.toVerticalFeedEvent(),
            storyGroup?.toVerticalFeedGroup(),
            story?.toVerticalFeedItem(),
            storyComponent?.toVerticalFeedItemComponent()
        )
    }

    internal fun onVerticalFeedProductEvent(
        storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView,
        storylyEvent: StorylyEvent,
        successCallback: ((Any?) -> Unit)?,
        failureCallback: ((Any?) -> Unit)?,
        cart: STRCart?,
        cartItem: STRCartItem?,
    ) {
        // Cart changes go to verticalFeedUpdateCartEvent with the success callback wrapped in
        // ProductUpdateCallback and the failure callback unchanged; every other event goes to
        // verticalFeedEvent with no payload.
        when (storylyEvent) {
            StorylyEvent.StoryProductUpdated,
            StorylyEvent.StoryProductAdded,
            StorylyEvent.StoryProductRemoved -> {
                storylyVerticalFeedPresenterView.storylyVerticalFeedProductListener?.verticalFeedUpdateCartEvent(
                    storylyVerticalFeedPresenterView,
                    storylyEvent.toVerticalFeedEvent(),
                    cart,
                    cartItem,
                    ProductUpdateCallback(
                        storylyVerticalFeedPresenterView,
                        successCallback
                    ),
                    failureCallback
                )
            }

            else -> {
                storylyVerticalFeedPresenterView.storylyVerticalFeedProductListener?.verticalFeedEvent(
                    storylyVerticalFeedPresenterView,
                    storylyEvent.toVerticalFeedEvent(),
                )
            }
        }
    }

    /**
     * Puts the recycler into the layout and connects its callbacks. The parent check makes repeat
     * calls return at once, so wiring and the tutorial happen once per recycler instance.
     */
    internal fun setupView(
        storylyVerticalFeedPresenterView: StorylyVerticalFeedPresenterView
    ) {
        if (storylyVerticalFeedPresenterView.storylyGroupRecyclerView.parent != null) {
            return
        }

        // The binding root goes into this layout and the recycler fills the dialog layout inside
        // it.
        storylyVerticalFeedPresenterView.addView(storylyVerticalFeedPresenterView.binding.root)
        storylyVerticalFeedPresenterView.binding.stStorylyDialogLayout.addView(
            storylyVerticalFeedPresenterView.storylyGroupRecyclerView,
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // Close, completion and dismiss get empty handlers.
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onClosed = {}
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onCompleted = {}
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onDismissed = {}

        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onProductsRequested =
            UpdateStoryProductsReference(storylyVerticalFeedPresenterView.reelsDataManager)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onWishlistUpdate =
            WishlistEventHandler(storylyVerticalFeedPresenterView)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onStorylyActionClicked =
            StoryClickHandler(storylyVerticalFeedPresenterView)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onStorylyGroupShown =
            AdViewHandler(storylyVerticalFeedPresenterView)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onStorylyGroupStart =
            SeenStateHandler(storylyVerticalFeedPresenterView)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.storylyTracker =
            storylyVerticalFeedPresenterView.reelsTracker
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.backgroundLayout =
            storylyVerticalFeedPresenterView.binding.stStorylyDialogLayout
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onStoryLayerInteraction =
            UserInteractionHandler(storylyVerticalFeedPresenterView)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onStoryConditionCheck =
            StoryConditionHandler(storylyVerticalFeedPresenterView.reelsDataManager)
        storylyVerticalFeedPresenterView.storylyGroupRecyclerView.onSwipe =
            SwipeHandler(storylyVerticalFeedPresenterView)

        // The seen flag is stored before the overlay is shown, so the tutorial appears only on the
        // first setup across app runs.
        if (!storylyVerticalFeedPresenterView.tutorialEventSharedPreferences.isSeen()) {
            storylyVerticalFeedPresenterView.tutorialEventSharedPreferences.put("seen", true)
            storylyVerticalFeedPresenterView.binding.root.addView(
                storylyVerticalFeedPresenterView.reelsTutorialView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            storylyVerticalFeedPresenterView.reelsTutorialView.show()
        }

        // Assigning through the private property forwards the current cart to the recycler.
        storylyVerticalFeedPresenterView.cart =
            storylyVerticalFeedPresenterView.reelsDataManager.currentCart()

        // Replaces any earlier onUpdate handler, so product store updates go to PlaybackObserver
        // from here on.
        storylyVerticalFeedPresenterView.reelsDataManager.productManager.dataStore.getObserver().onUpdate =
            PlaybackObserver(storylyVerticalFeedPresenterView)
    }

    /**
     * No-op callback passed to EmojiCompat at init.
     */
    private class EmojiInitCallback : EmojiCompat.InitCallback()
}
