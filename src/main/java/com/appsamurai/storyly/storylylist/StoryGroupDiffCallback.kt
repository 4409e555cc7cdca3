/*
 * Tells DiffUtil how two snapshots of the group list differ: identity by id, content by the
 * adapter's own comparison.
 */
package com.appsamurai.storyly.storylylist

import androidx.recyclerview.widget.DiffUtil
import com.appsamurai.storyly.data.StorylyGroupItem

internal class StoryGroupDiffCallback(
    private val oldList: List<StorylyGroupItem?>,
    private val newList: List<StorylyGroupItem?>,
    private val callback: StorylyListRecyclerView.ContentComparator
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Two null entries count as the same item, since null == null.
        return oldList[oldItemPosition]?.id == newList[newItemPosition]?.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // The callback must be the StorylyAdapter; the cast throws otherwise.
        return (callback as StorylyListRecyclerView.StorylyAdapter).areContentsEqual(oldList[oldItemPosition], newList[newItemPosition])
    }
}
