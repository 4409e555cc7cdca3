/*
 * Shows a story layer as a horizontally scrolling list of product cards, styled from the layer
 * data. The owner sets the lateinit callbacks, then calls bindLayerItem to build a style entity
 * and the product lists, then layoutLayer to size, place and attach the list. The list sits inside
 * a fading-edge container, and its wishlist, toast and click events go back out through this
 * view's callbacks. show and hide toggle visibility with an entry animation, and
 * refreshVisibleProducts rebinds on-screen cards after a product changes.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.config.styling.ColorStyle
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.StorylyLayerData
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerContract
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView
import com.appsamurai.storyly.storylypresenter.storylylayer.SafeFrame
import com.appsamurai.storyly.util.screenRect
import com.appsamurai.storyly.util.ui.safeAddView
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import com.appsamurai.storyly.verticalfeed.layer.FadingEdgeLayout
import kotlinx.serialization.json.JsonObject
import kotlin.math.roundToInt

internal class ProductListLayerView(context: Context, private val config: STRConfig) :
    LayerItemView(context), LayerContract {
    private lateinit var storylyLayer: StorylyLayerData
    internal var verticalFeed = false
    private var toast: Toast? = null
    internal lateinit var onUserInteractionStarted: () -> Unit
    internal lateinit var onUserInteractionEnded: () -> Unit
    internal lateinit var onUserReaction: (AnalyticsEvent, LayerItem, StoryComponent?, JsonObject?, ((Boolean) -> Unit)?) -> Unit
    internal lateinit var onWishlistUpdate: (StorylyEvent, STRProductItem?, ((STRProductItem) -> Unit)?, ((STRWishlistEventResult) -> Unit)?) -> Unit
    override lateinit var onUserActionClicked: (LayerItem, String?, List<STRProductItem>?) -> Unit

    /**
     * Created on first access and copies the two interaction callbacks at that moment, so they
     * must be set before bindLayerItem runs. The wishlist callback is instead wrapped in a lambda,
     * so the layer's current value is read each time it fires.
     */
    private val recyclerView by lazy {
        ProductListView(context, config = config).apply {
            onUserInteractionStarted = this@ProductListLayerView.onUserInteractionStarted
            onUserInteractionEnded = this@ProductListLayerView.onUserInteractionEnded
            onWishlistUpdate = { event, item, onItemUpdate, onResult ->
                this@ProductListLayerView.onWishlistUpdate(event, item, onItemUpdate, onResult)
            }
            onShowToast = ToastShower(this@ProductListLayerView, context)
            onProductClick = ProductClickHandler(this@ProductListLayerView)
        }
    }

    /**
     * With a sidebar, only the right edge fades, across 5% of the screen width (1080 px wide gives
     * 54 px).
     */
    private val fadingEdgeLayout by lazy {
        FadingEdgeLayout(context).apply {
            val storylyConfig = (config as? StorylyVerticalFeedConfig)

            if (storylyConfig != null && storylyConfig.hasSidebar()) {
                val percent = 0.05f
                val gradientSize = (percent * screenRect.width()).toInt()
                gradientSizeRight = gradientSize
            }
        }
    }

    /**
     * Also cancels and drops any toast still held, so it cannot outlive the hidden layer.
     */
    override fun hide() {
        visibility = View.INVISIBLE
        toast?.cancel()
        toast = null
    }

    /**
     * Clears child views after the base release; the lazy list and container objects stay, so a
     * later layoutLayer adds them again.
     */
    override fun release() {
        super.release()
        removeAllViews()
        toast?.cancel()
        toast = null
    }

    /**
     * Both parts wait 400 ms: the list rises 100 px over 400 ms while fading in over 600 ms.
     * Passing true makes both share one interpolator.
     */
    override fun show() {
        visibility = View.VISIBLE
        val slide = TranslateAnimation(0f, 0f, 100f, 0f).apply {
            this.duration = 400
            this.startOffset = 400
        }
        val fadeIn = AlphaAnimation(0f, 1f).apply {
            this.duration = 600
            this.startOffset = 400
        }
        AnimationSet(true).apply {
            addAnimation(slide)
            addAnimation(fadeIn)
            startAnimation(this)
        }
    }

    /**
     * Content that is not StorylyLayerData returns early, leaving storylyLayer unset and the list
     * empty.
     */
    fun bindLayerItem(storylyLayerItem: LayerItem) {
        val layer = storylyLayerItem.content as? StorylyLayerData ?: return
        storylyLayer = layer

        this.storylyLayerItem = storylyLayerItem
        storylyProductLayerItem = storylyLayerItem.productLayer

        // Any style field missing from the layer data falls back to a fixed color, an empty button
        // text, visible title, price and button, and a hidden wishlist icon.
        recyclerView.setupEntity(
            ProductListItemEntity(
            storylyLayer.borderColor?.color ?: ColorStyle.COLOR_EEEEEE.getColor().color,
            storylyLayer.backgroundColor?.color ?: Color.WHITE,
            storylyLayer.titleColor?.color ?: Color.BLACK,
            storylyLayer.buttonBackgroundColor?.color ?: Color.BLACK,
            storylyLayer.buttonTextColor?.color ?: Color.WHITE,
            storylyLayer.priceColor?.color ?: ColorStyle.COLOR_9E9E9E.getColor().color,
            storylyLayer.lowestPriceColor?.color ?: ColorStyle.COLOR_BDBDBD.getColor().color,
            storylyLayer.buttonText ?: "",
            storylyLayer.isTitleVisible ?: true,
            storylyLayer.isPriceVisible ?: true,
            storylyLayer.isButtonVisible ?: true,
            storylyProductLayerItem?.isWishlistIconVisible ?: false,
            storylyProductLayerItem?.wishlistRemovedMessage,
            storylyProductLayerItem?.wishlistAddedMessage,
            storylyProductLayerItem?.getWishlistIconRes()
        ))

        // Without a product layer, each product of the layer data becomes its own single-item list
        val productLists = if (storylyProductLayerItem == null) {
            // Three products give three lists of one item each; only name, URL and images fill the
            // item, and the prices arrive as preformatted strings, with the numeric price left at
            // 0.
            storylyLayer.products?.map {
                listOf(
                    STRProductItem(
                        "",
                        "",
                        it.name ?: "",
                        it.url ?: "",
                        "",
                        0f,
                        null,
                        null,
                        "",
                        it.imageUrls,
                        emptyList()
                    ).apply {
                        formattedPrice = it.price
                        formattedSalesPrice = it.salesPrice
                        formattedLowestPrice = it.lowestPrice
                    }
                )
            }
        } else {
            storylyProductLayerItem?.getNonEmptyProductLists()
        }
        // A missing product list becomes an empty list, so setup always gets a value.
        recyclerView.setup(productLists ?: listOf())

        // Called only after the list has its entity and data.
        onLayerLoad()
    }

    override fun layoutLayer(safeFrame: SafeFrame) {
        // Stays invisible until show is called, so the list never appears unanimated.
        visibility = View.INVISIBLE

        val componentWidth = safeFrame.width
        val componentHeight = safeFrame.height
        // A height of 100 is treated as the default and becomes 14% of the frame.
        val height =
            if (storylyLayerItem.height == 100f) 14f else storylyLayerItem.height
        // Width is a percentage of the safe frame, e.g. 1000 px at 90 gives 900 px.
        val layerWidth = (componentWidth * (storylyLayerItem.width.toDouble() / 100)).roundToInt()

        val layerWidthWithSidebar =
            if (config is StorylyVerticalFeedConfig && (config as? StorylyVerticalFeedConfig)?.hasSidebar() == true) {
                val sidebarOffsetRatio = 0.8f
                // With a sidebar, 80% of the sidebar's width is taken off the layer so the two do
                // not overlap.
                layerWidth - (this.resources.getDimensionPixelSize(R.dimen.reels_sidebar_view_width) * sidebarOffsetRatio).toInt()
            } else {
                layerWidth
            }
        // For example, a 2000 px frame at the default 14 gives 280 px.
        val layerHeight = (componentHeight * (height.toDouble() / 100)).roundToInt()

        val layoutParams =
            FrameLayout.LayoutParams(layerWidthWithSidebar, layerHeight).apply {
                this.leftMargin = storylyLayerItem.position.x
                this.gravity = 0
            }

        val componentTitleVisibility = this.config.story.isTitleVisible()

        // In the vertical feed, the footer is a fixed dimension that depends on whether the story
        // title is shown; elsewhere it is 2.5% of the screen height (2000 px gives 50).
        val footerHeight =
            if (verticalFeed) {
                this.resources.getDimensionPixelSize(
                    if (componentTitleVisibility) R.dimen.reels_footer_view_height
                    else R.dimen.reels_footer_view_height_without_title
                )
            } else {
                (screenRect.height() * 0.025).toInt()
            }

        layoutParams.topMargin =
            when (storylyLayerItem.position.y) {
                // On a 2000 px screen with a 280 px layer and a 50 px footer, the top margin is
                // 1670, placing the layer just above the footer. This uses the screen height, not
                // the safe frame.
                0 -> {
                    // Layer has default y position.
                    screenRect.height() - layerHeight - footerHeight
                }
                else -> {
                    storylyLayerItem.position.y
                }
            }

        this.layoutParams = layoutParams

        // Lets the list size its cards to the layer height.
        recyclerView.componentHeight = layerHeight

        safeAddView(
            fadingEdgeLayout,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        fadingEdgeLayout.safeAddView(
            recyclerView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Rebinds only cards on screen whose product id equals the given one, bypassing the cache.
     * Without a LinearLayoutManager the range is 0..0, and an empty list yields no view holders,
     * so nothing is rebound.
     */
    fun refreshVisibleProducts(productItem: STRProductItem?) {
        val startPosition =
            (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val endPosition =
            (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0
        (startPosition..endPosition).forEach {
            (recyclerView.findViewHolderForAdapterPosition(it) as? ProductListAdapter.ProductViewHolder)?.view?.let { viewHolder ->
                (viewHolder as? ProductItemView)?.let { productView ->
                    if (productView.productItem?.productId == productItem?.productId)
                        // A null productItem matches cards whose product or product id is null.
                        productView.bindProductItem(productItem, productView.cardConfig, showFromCache = false)
                }
            }
        }
    }
}
