/*
 * Shows product rows in a horizontally scrolling list: row data, height, entity and the click
 * handler are passed on to ProductListAdapter2, and the adapter's wishlist and toast requests come
 * back through nullable callbacks that the host sets. Scroll states are reported as interaction
 * started or ended, so both lateinit callbacks must be assigned before the first scroll.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer.storylyProductList

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.analytics.StorylyEvent
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.data.managers.product.STRProductItem
import com.appsamurai.storyly.data.managers.product.STRWishlistEventResult
import com.appsamurai.storyly.util.getScreenRect

internal class ProductListView(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int,
    config: STRConfig
) : RecyclerView(
    context, attrs, defStyleAttr
) {
    private val adapter = ProductListAdapter2(config)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The lambda reads onWishlistUpdate when it runs, so setting the property after
        // construction still works; while it is null the request is dropped.
        adapter.setWishlistUpdateListener { event, product, callback, callbackWithResponse ->
            onWishlistUpdate?.invoke(event, product, callback, callbackWithResponse)
        }

        adapter.setShowToastListener { text, duration ->
            onShowToast?.invoke(text, duration)
        }

        setAdapter(adapter)
        addItemSpacing()
    }

    internal var onProductClick: (List<STRProductItem>) -> Unit = {}
        set(value) {
            field = value
            adapter.onProductClick = value
        }

    // Spacing between items is 4.4% of the screen width.
    fun addItemSpacing() {
        // For example, a screen 1080 pixels wide gives 47.52, truncated to 47. Each call adds one
        // more decoration, so calling it again stacks the spacing.
        val productPadding = (getScreenRect().width() * 0.044).toInt()
        addItemDecoration(SpacingItemDecoration(productPadding))
    }

    internal lateinit var onUserInteractionStarted: () -> Unit
    internal lateinit var onUserInteractionEnded: () -> Unit

    internal var componentHeight = 0
        set(value) {
            adapter.componentHeight = value
            field = value
        }

    override fun onScrollStateChanged(state: Int) {
        when(state) {
            SCROLL_STATE_IDLE -> {
                onUserInteractionEnded()
            }
            SCROLL_STATE_DRAGGING -> {
                onUserInteractionStarted()
            }
            // A fling reports ended as soon as the finger lifts, and IDLE later reports ended a
            // second time.
            SCROLL_STATE_SETTLING -> {
                onUserInteractionEnded()
            }
        }

        super.onScrollStateChanged(state)
    }

    internal var onWishlistUpdate: ((StorylyEvent, STRProductItem, (STRProductItem) -> Unit, (STRWishlistEventResult) -> Unit) -> Unit)? = null
    internal var onShowToast: ((String, Int?) -> Unit)? = null

    fun setup(
        items: List<List<STRProductItem>>
    ) {
        // toMutableList copies only the outer list; the inner row lists stay shared with the
        // caller.
        adapter.items = items.toMutableList()
    }

    fun setupEntity(productListItemEntity: ProductListItemEntity) {
        adapter.productListItemEntity = productListItemEntity
    }
}
