/*
 * Feeds image URLs to ImageItemView cells. Each assignment to items diffs the old list against the
 * new one and dispatches the resulting updates instead of a full refresh.
 */
package com.appsamurai.storyly.storylypresenter.product.imagelist

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates

internal class ProductImageAdapter : RecyclerView.Adapter<ProductImageAdapter.ImageViewHolder>(),
    ItemListContract {

    var items: List<String> by Delegates.observable(emptyList(), { _, oldValue, newValue ->
        DiffUtil.calculateDiff(ItemsDiffCallback(oldValue, newValue, this)).dispatchUpdatesTo(this)
    })

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val url = items[position]
        // A recycled cell still holds its previous card and Glide requests, so it is reset before
        // being set up for the new URL.
        holder.cell.reset()
        holder.cell.setupView(url)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            ImageItemView(parent.context)
        )
    }

    inner class ImageViewHolder(internal val cell: ImageItemView) : RecyclerView.ViewHolder(cell)
}
