/*
 * Gives DiffUtil inserts, removals and moves keyed by catalogId. Because areContentsTheSame
 * repeats the identity test, a row whose product keeps its id is never reported as changed.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.Product

/**
 * Computes product list updates for a RecyclerView using catalogId as the identity.
 */
class ProductDiffCallback(
    private val oldList: List<Product>,
    private val newList: List<Product>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A product keeps its row across updates as long as its catalogId is unchanged.
        return oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId
    }

    /**
     * Contents count as equal whenever the ids match, as in ChapterDiffCallback.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].catalogId == newList[newItemPosition].catalogId
    }
}
