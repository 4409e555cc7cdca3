/*
 * Lists bookmarks in the reader's bookmark dialog, one title per row, built by
 * AppUtil.getReaderBookmarkDescription from each bookmark's data. Row taps and delete taps go to
 * an optional OnItemClickListener with the row position, and the adapter removes nothing itself.
 * setBookmarkList swaps the list without any change notification, so RecyclerView shows the new
 * rows only once the caller notifies it.
 */
package br.com.brisatia.ubookapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil

import com.brisatia.domain.LocalBookmark

import java.util.ArrayList

class ReaderBookmarkListDialogAdapter(private var bookmarkList: ArrayList<LocalBookmark>?)
    : RecyclerView.Adapter<ReaderBookmarkListDialogAdapter.ViewHolder>() {

    /**
     * Set by the caller; while null, taps are ignored.
     */
    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_bookmark_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list leaves rows unbound, and getItemCount reports zero rows for it.
        if (bookmarkList != null) {
            val bookmark = bookmarkList!![position]

            holder.tvBookmarkTitle?.text = AppUtil.getReaderBookmarkDescription(bookmark.data)
        }
    }

    override fun getItemCount(): Int {
        return bookmarkList?.size ?: 0
    }

    /**
     * Keeps the given list by reference and does not notify RecyclerView.
     */
    fun setBookmarkList(bookmarkList: ArrayList<LocalBookmark>) {
        this.bookmarkList = bookmarkList
    }

    //region Listener Interface:
    interface OnItemClickListener {
        /**
         * The position is passed unchecked and can be RecyclerView.NO_POSITION (-1) while a row is
         * being removed.
         */
        fun onItemClick(view: View, position: Int)

        fun onDeleteItemClick(view: View, position: Int)
    }
    //endregion

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder in init and reused on every bind.
         */
        var tvBookmarkTitle: TextView? = null
        var btDelete: ImageButton? = null

        init {
            tvBookmarkTitle = itemView.findViewById(R.id.tvTitle)
            btDelete = itemView.findViewById(R.id.btDelete)

            itemView.setOnClickListener(View.OnClickListener {
                //region Executing "itemVIew" click event listener:
                if (listener != null) {
                    listener!!.onItemClick(it, absoluteAdapterPosition)
                }
                //endregion
            })

            // The delete button only reports the tap; removing the bookmark and updating
            // bookmarkList is left to the listener.
            btDelete?.setOnClickListener(View.OnClickListener {
                if (listener != null) {
                    listener!!.onDeleteItemClick(it, absoluteAdapterPosition)
                }
            })
        }
    }
}
