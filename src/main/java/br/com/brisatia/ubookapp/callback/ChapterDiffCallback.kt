/*
 * Tells DiffUtil how two chapter lists differ, so a RecyclerView adapter can apply minimal
 * updates. Both item identity and content are judged only by chapterId.
 */
package br.com.brisatia.ubookapp.callback

import androidx.recyclerview.widget.DiffUtil

import com.brisatia.domain.ProductChapter

class ChapterDiffCallback(
    private val oldList: List<ProductChapter>,
    private val newList: List<ProductChapter>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return (oldList.get(oldItemPosition).chapterId == newList.get(newItemPosition).chapterId)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Contents count as equal whenever chapterId matches, so a chapter that keeps its id is
        // never reported as changed.
        return (oldList.get(oldItemPosition).chapterId == newList.get(newItemPosition).chapterId)
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Implement method if you're going to use ItemAnimator
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
