/*
 * Horizontal list of product images backed by ProductImageAdapter, with nested scrolling off.
 * Items are separated by a gap of 3.35% of the screen width, which is 36 px on a 1080 px screen.
 */
package com.appsamurai.storyly.storylypresenter.product.imagelist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsamurai.storyly.util.getScreenRect

internal class ImageListView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    RecyclerView(context, attrs, defStyle) {

    internal lateinit var onUserInteractionStarted: () -> Unit

    private val imageAdapter: ProductImageAdapter = ProductImageAdapter()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = imageAdapter
        isNestedScrollingEnabled = false
        addItemSpacing()
    }

    private fun addItemSpacing() {
        val mPixel = getScreenRect().width() * 0.0335
        addItemDecoration(ItemSpacingDecoration(mPixel.toInt()))
    }

    fun setup(items: List<String>) {
        // A copy is handed over so later changes to the caller's list cannot alter the adapter's
        // items, and the assignment triggers a diff.
        imageAdapter.items = items.toList()
    }
}
