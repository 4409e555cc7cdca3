/*
 * Compares two nullable story lists for DiffUtil. Items count as the same when their ids match,
 * and content equality is decided by the container's callback.
 */
package com.appsamurai.storyly.verticalfeed.layer

import androidx.recyclerview.widget.DiffUtil
import com.appsamurai.storyly.data.Story2

internal class FeedDiffCallback(
    private val oldList: List<Story2?>,
    private val newList: List<Story2?>,
    private val callback: ReelsLayerContainerView.Callback,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ): Boolean {
        // Two null entries match here because both ids are null; a null entry never matches a
        // story with a non-null id.
        return oldList[oldItemPosition]?.id == newList[newItemPosition]?.id
    }

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Null entries are passed to the callback unchanged.
        return callback.areContentsTheSameInternal(oldItem, newItem)
    }
}
