/*
 * Shows ebook chapters as rows in a RecyclerView, each with the chapter name, and passes taps to
 * an optional listener along with the row's adapter position. A null list shows no rows.
 * setChapterList swaps the list without notifying the RecyclerView, so callers must request a
 * refresh afterwards.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

import com.brisatia.domain.EbookChapter

import java.util.ArrayList

class ReaderChapterListDialogAdapter(private val context: Context, private var chapterList: ArrayList<EbookChapter>?) :
    RecyclerView.Adapter<ReaderChapterListDialogAdapter.ViewHolder>() {

    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_chapter_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (chapterList != null) {
            val chapter = chapterList!![position]
            holder.tvChapterTitle?.text = chapter.name
        }
    }

    /**
     * A null list counts as zero rows, so binding is never asked for a position in it.
     */
    override fun getItemCount(): Int = chapterList?.size ?: 0

    fun setChapterList(chapterList: ArrayList<EbookChapter>) {
        this.chapterList = chapterList
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null if the inflated row lacks tvChapter, and binding then leaves the text unset.
         */
        val tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapter)

        init {
            itemView.setOnClickListener {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and it is passed on unchanged.
                listener?.onItemClick(it, this.absoluteAdapterPosition)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
