/*
 * Lays out one group of the vertical feed as a full-size frame: a header at the top, the layer
 * container filling the middle and a footer at the bottom. All three are kept on the same group
 * item and story index. Assigning storylyGroupItem removes the stories that are not supported,
 * hands the item to the three children and selects index 0. The index setter accepts or rejects a
 * position; when it accepts, it selects the story, which pushes that story to the footer. The
 * container's events come back through listener objects built with this view, and the wishlist
 * helpers build callbacks that log analytics before passing results on.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.analytics.StorylyProviderTracker
import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.managers.product.STRCart
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.util.getOrNullAt
import com.appsamurai.storyly.verticalfeed.group.footer.GroupFooterView
import com.appsamurai.storyly.verticalfeed.layer.ProductItemDispatcher
import com.appsamurai.storyly.verticalfeed.layer.ReelsLayerContainerView
import kotlin.properties.Delegates
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

internal class ReelsGroupView(
    context: Context,
    private val storylyInit: StorylyInit,
    private val localizationManager: LocalizationManager,
    private val tracker: StorylyProviderTracker
) : FrameLayout(context) {

    /**
     * ProductsRequestedForwarder reads this at each request from the container, so it can be set
     * or replaced after construction.
     */
    internal var onProductsRequested: ((StorylyGroupItem?, Story2?) -> Unit)? = null

    private val mainLooperHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val headerView: GroupHeaderView = GroupHeaderView(context, storylyInit, localizationManager)

    /**
     * Built on first read, which is the second addView in init. Each listener wired here holds
     * this view. MetadataPartsReadyListener, NextClickListener, BufferStartListener and
     * BufferEndListener are assigned as they stand, without it.
     */
    private val layerContainer: ReelsLayerContainerView by lazy {
        ReelsLayerContainerView(context, storylyInit, localizationManager).apply {
            val group = this@ReelsGroupView
            onDismissed = DismissedListener(group)
            onUserTouchEvent = UserTouchEventListener(group)
            onPause = PauseListener(group)
            onResume = ResumeListener(group)
            onCurrentIndexChanged = CurrentIndexChangedListener(group)
            onUserActionClicked = UserActionClickedListener(group)
            onUserReaction = UserReactionListener(group)
            onUserInteractionStarted = UserInteractionStartedListener(group)
            onUserInteractionEnded = UserInteractionEndedListener(group)
            onMetadataPartsReady = MetadataPartsReadyListener
            onAllLayersAdded = AllLayersAddedListener(group)
            onAllLayersLoaded = AllLayersLoadedListener(group)
            onLayerLoadFail = LayerLoadFailListener(group)
            onNextClick = NextClickListener
            onBufferStart = BufferStartListener
            onBufferEnd = BufferEndListener
            onSessionTimeUpdated = SessionTimeUpdatedListener(group)
            onCompleted = CompletedListener(group)
            onLayerLoadBegin = LayerLoadBeginListener(group)
            onProductsRequested = ProductsRequestedForwarder(group)
            onWishlistUpdate = WishlistUpdateListener(group)
        }
    }

    private val footerView: GroupFooterView = GroupFooterView(context, storylyInit, localizationManager)

    /**
     * Read only when an index is accepted, to snapshot its item count into cartItemCount; a later
     * change to the cart is not reflected until the next accepted index.
     */
    internal var cart: STRCart? = null

    // Stories removed from the group item, keyed by their original position
    private val filteredGroupItems: MutableMap<Int, Story2> = mutableMapOf()

    /**
     * The cart's item count as of the last accepted index; null if there was no cart at that
     * moment.
     */
    private var cartItemCount: Int? = null

    /**
     * FrameLayout draws children in the order they are added, so the footer, added last, is drawn
     * over the container's bottom edge. This block runs before the delegated properties declared
     * below it are set up, so it must not read storylyGroupItem, storylyCurrentStory or
     * storylyCurrentIndex.
     */
    init {
        addView(
            headerView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP
            }
        )

        addView(
            layerContainer,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )

        addView(
            footerView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM
            }
        )
    }

    /**
     * Runs on every assignment, even of the same item. Example: stories [A, B(unsupported), C]
     * record B under key 1, leave [A, C], and index 0 selects A.
     */
    internal var storylyGroupItem: StorylyGroupItem? by Delegates.observable<StorylyGroupItem?>(null) { _, _, _ ->
        storylyGroupItem?.stories?.forEachIndexed { index, story ->
            if (!story.isSupported) {
                // Keyed by the index in the list as received, taken before the removal below
                // shifts the remaining stories' positions.
                filteredGroupItems[index] = story
            }
        }
        // Removes them from the item's own list, so the assigned object itself changes and every
        // child sees only supported stories.
        storylyGroupItem?.stories?.removeAll { !it.isSupported }
        footerView.storylyGroupItem = storylyGroupItem
        // The children receive the item before the index is set, so the positions pushed to the
        // header and footer next point into stories they already hold.
        layerContainer.setupGroupItem(storylyGroupItem)
        headerView.storylyGroupItem = storylyGroupItem
        // With a null item or no stories left, this is rejected, and the header and footer indexes
        // become null.
        storylyCurrentIndex = 0
    }

    /**
     * Compared by identity, so reselecting the same story object does not call onStoryChanged
     * again, while an equal but distinct Story2 does.
     */
    private var storylyCurrentStory: Story2? by Delegates.observable<Story2?>(null) { _, oldValue, newValue ->
        if (oldValue === newValue) return@observable
        onStoryChanged()
    }

    // Rejects indexes that do not point to a story of the current group
    private var storylyCurrentIndex: Int? by Delegates.vetoable<Int?>(null) { _, _, newValue ->
        if (newValue != null &&
            newValue <= (storylyGroupItem?.stories?.size ?: Int.MIN_VALUE) &&
            storylyGroupItem?.stories?.getOrNullAt(newValue) != null
        ) {
            // The guard requires a non-null value, no larger than the list size, and a non-null
            // story from getOrNullAt. With no list the size falls back to Int.MIN_VALUE, so the
            // guard fails. Example: with stories [A, B] and newValue 1, B becomes selectedStory
            // and the current story.
            storylyGroupItem?.selectedStory = storylyGroupItem?.stories?.getOrNullAt(newValue)
            storylyCurrentStory = storylyGroupItem?.selectedStory
            // The footer has already received the new story through onStoryChanged before it gets
            // the index.
            footerView.storylyCurrentIndex = newValue
            headerView.storylyCurrentIndex = newValue
            // Snapshot of the cart size at the moment the story is selected.
            cartItemCount = cart?.items?.size
            return@vetoable true
        }
        // Rejected, for example 5 with two stories: the header and footer lose their index, while
        // the property, selectedStory and the current story keep their earlier values.
        footerView.storylyCurrentIndex = null
        headerView.storylyCurrentIndex = null
        false
    }

    /**
     * The storylyCurrentStory observer calls this when the story object changes; it keeps the
     * footer on the story being shown.
     */
    internal fun onStoryChanged() {
        footerView.storylyCurrentStory = storylyCurrentStory
    }

    /**
     * The returned builder adds exactly one object: the first product only, serialized with
     * storylyInit's language and country. A null or empty list still adds an empty object.
     */
    internal fun productsJsonArray(products: List<STRProductItem>?): JsonArrayBuilder.() -> Unit = {
        add(
            buildJsonObject {
                products?.firstOrNull()?.serialize(this, storylyInit.language, storylyInit.country)
            }
        )
    }

    /**
     * The returned callback reads the group item and current story when it runs, not when it is
     * created. It tracks WishlistFailed with this product before passing the result on.
     */
    internal fun createWishlistFailureCallback(
        product: STRProductItem,
        onFailure: ((STRWishlistEventResult) -> Unit)?
    ): (STRWishlistEventResult) -> Unit = { result ->
        tracker.track(
            AnalyticsEvent.WishlistFailed,
            storylyGroupItem,
            storylyCurrentStory,
            additionalProperties = buildJsonObject {
                putJsonArray("products") {
                    add(buildJsonObject { product.serialize(this, storylyInit.language, storylyInit.country) })
                }
            }
        )
        onFailure?.invoke(result)
    }

    internal fun createWishlistUpdateCallback(
        whichEvent: StorylyEvent,
        dispatchEventToCurrentLayer: Boolean,
        onSuccess: ((STRProductItem?) -> Unit)?,
        product: STRProductItem
    ): (STRProductItem?) -> Unit = { updatedProduct ->
        val event = if (whichEvent == StorylyEvent.StoryWishlistAdded) {
            AnalyticsEvent.WishlistAdded
        } else {
            AnalyticsEvent.WishlistRemoved
        }
        tracker.track(
            event,
            storylyGroupItem,
            storylyCurrentStory,
            additionalProperties = buildJsonObject {
                // Analytics gets the product passed in, not the updated product the callback
                // receives.
                putJsonArray("products") {
                    add(buildJsonObject { product.serialize(this, storylyInit.language, storylyInit.country) })
                }
            }
        )
        if (dispatchEventToCurrentLayer) {
            // Sends the updated product to the layer at the container's current index; if that
            // layer or its listener is missing, nothing is dispatched and onSuccess still runs.
            layerContainer.layerAt(layerContainer.storylyCurrentIndex)
                ?.eventListener
                ?.dispatch(ProductItemDispatcher(updatedProduct))
        }
        onSuccess?.invoke(updatedProduct)
    }
}
