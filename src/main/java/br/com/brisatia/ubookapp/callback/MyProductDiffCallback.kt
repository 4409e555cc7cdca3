/*
 * Lets DiffUtil pair old and new rows by catalogId and rebind a paired row only when its download
 * state has moved.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.MyProduct

/**
 * Computes "my products" list updates for a RecyclerView using catalogId as the identity; the
 * download flags decide whether a kept item changed.
 */
class MyProductDiffCallback(
    private val oldList: List<MyProduct>,
    private val newList: List<MyProduct>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // Only the two flags can mark a kept row as changed: downloadedPartial going from true to
        // false while downloaded goes true rebinds it, but a change in any other field keeps the
        // old binding.
        return oldItem.catalogId == newItem.catalogId &&
            oldItem.downloaded == newItem.downloaded &&
            oldItem.downloadedPartial == newItem.downloadedPartial
    }
}
