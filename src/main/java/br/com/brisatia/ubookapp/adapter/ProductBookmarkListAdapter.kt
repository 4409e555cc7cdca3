/*
 * Shows a product's bookmarks in a RecyclerView and lets the user open, edit or delete each one.
 * onBindViewHolder fills a row by bookmark type: "ebook" rows take their time and title text from
 * AppUtil.getEbookBookmarkData and hide the edit icon, while other rows show a formatted duration
 * and a chapter title looked up in chapters. Row and edit taps go to the listener. The delete icon
 * asks for confirmation, shows a progress dialog and calls deleteBookmark, which drops the row on
 * the main thread, removes the bookmark remotely and locally on the IO thread, then hides the
 * dialog and calls listener.onDelete. The adapter changes listData only on the main thread.
 */
package br.com.brisatia.ubookapp.adapter

import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.ProductBookmarkListAdapterListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductBookmarkListAdapter : RecyclerView.Adapter<ProductBookmarkListAdapter.ViewHolder>, CoroutineScope {
    /**
     * deleteBookmark launches from this scope; the context holds no Job, so the coroutines it
     * starts have no parent job to cancel them together.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Every use goes through ?., so with no listener set, taps and the end of a deletion reach no
     * one.
     */
    private var listener: ProductBookmarkListAdapterListener? = null

    /**
     * When null, non-ebook rows get no title set in onBindViewHolder.
     */
    private val chapters: ArrayList<ProductChapter>?

    private val listData: ArrayList<LocalBookmark>

    /**
     * Both lists are stored by reference, so rows removed by deleteBookmark are also gone from the
     * caller's list.
     */
    constructor(listData: ArrayList<LocalBookmark> = ArrayList(), chapters: ArrayList<ProductChapter>?) : super() {
        this.listData = listData
        this.chapters = chapters
    }

    fun setListener(listener: ProductBookmarkListAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_product_bookmark, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions map one-to-one onto listData indices.
        val bookmark = listData!![position]

        //region Add $bookmark data to $holder item:
        if (bookmark.type == "ebook") {
            // first is shown as the time text and second as the title.
            val ebookBookmarkData = AppUtil.getEbookBookmarkData(bookmark.data)

            holder.tvBookmarkTime?.text = ebookBookmarkData.first

            // Holders are recycled, so the typeface is set again on every bind.
            holder.tvBookmarkTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            holder.tvBookmarkTitle?.text = ebookBookmarkData.second

            // Ebook bookmarks cannot be edited here; the other branch makes the icon visible again
            // for recycled holders.
            holder.ivEditBookmark?.visibility = View.GONE

        } else {
            // Non-ebook bookmarks carry a time value, shown as a duration.
            holder.tvBookmarkTime?.text = UIUtil.getFormattedDurationForBookmark(bookmark.time)
            holder.ivEditBookmark?.visibility = View.VISIBLE

            holder.tvBookmarkTitle?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            if (chapters != null) {
                holder.tvBookmarkTitle?.setText(
                    Html.fromHtml(
                        ProductChapterHelper.getTitleByChapterIdAndList(
                            bookmark.chapterId, chapters
                        ), Html.FROM_HTML_MODE_LEGACY
                    ), TextView.BufferType.SPANNABLE
                )
            }
        }

        // Dates use the default locale's LONG style; the text is only set when the instance is a
        // SimpleDateFormat.
        val df = DateFormat.getDateInstance(DateFormat.LONG)
        if (df is SimpleDateFormat) {
            df.format(bookmark.createdAt)

            holder.tvBookmarkDateTime?.setText(df.format(bookmark.createdAt))
        }

        // Null or empty notes hide the notes view; other notes are parsed as HTML.
        if (bookmark.notes != null && bookmark.notes!!.isNotEmpty()) {
            holder.tvNotes?.visibility = View.VISIBLE

            holder.tvNotes?.text = Html.fromHtml(bookmark.notes, Html.FROM_HTML_MODE_LEGACY)

        } else holder.tvNotes?.visibility = View.GONE
        //endregion
    }

    /**
     * The row leaves the list before the service call and is not put back if that call fails.
     */
    private fun deleteBookmark(bookmark: LocalBookmark) {
        // The list is changed and the change notified on the main thread, where RecyclerView reads
        // it; the removal from the API and the local database runs on the IO thread.
        launch(Dispatchers.IO) {
            //region Removing $bookmark from $listData:
            withContext(Dispatchers.Main) {
                // Matches by id and removes the first match only; notifyItemRemoved lets
                // RecyclerView shift the later rows by one.
                for (i in listData!!.indices) {
                    if (listData!![i].id == bookmark.id) {
                        listData.removeAt(i)
                        notifyItemRemoved(i)
                        break
                    }
                }
            }
            //endregion

            //region Removing $bookmark from API and Local DB:
            val data = BookmarkSystemService.remove(bookmark)

            // The local record is deleted only when the service reports success.
            if (data.response.success) {
                BookmarkRepository.removeById(bookmark.id)
            }
            //endregion

            withContext(Dispatchers.Main) {
                //region Hiding Progress Dialog:
                UIUtil.hideProgressDialog()
                //endregion

                listener?.onDelete()
            }
        }
    }

    override fun getItemCount(): Int {
        return listData!!.size
    }

    /**
     * Declared inner so the click handlers can read listData and listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //region ViewHolder Properties:
        val tvBookmarkDateTime: TextView? = itemView.findViewById(R.id.tvBookmarkDate)
        val tvBookmarkTitle: TextView? = itemView.findViewById(R.id.tvBookmarkTitle)
        val tvBookmarkTime: TextView? = itemView.findViewById(R.id.tvBookmarkTime)
        val tvNotes: TextView? = itemView.findViewById(R.id.tvBookmarkSynopsis)
        val ivDeleteBookmark: ImageView? = itemView.findViewById(R.id.ivDeleteBookmark)
        val ivEditBookmark: ImageView? = itemView.findViewById(R.id.ivEditBookmark)
        //endregion

        init {
            //region Adding $theme into some $itemView properties:
            tvBookmarkTitle?.setTextColor(
                Kite.color.get(Application.getInstance().appData.currentTheme.textColor).toInt()
            )
            //endregion

            //region Assigning onClick Listeners:
            itemView.setOnClickListener(View.OnClickListener {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed
                // or its layout is pending; such a tap is ignored.
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) listener?.onClick(it, absoluteAdapterPosition)
            })


            //region ViewHolder Properties onClick Listeners:
            ivDeleteBookmark?.setOnClickListener(View.OnClickListener {
                // The lambda is the confirm action.
                UIUtil.showDoubleChoiceAlert(
                    itemView.context,
                    Kite.string.get(R.string.dialog_message_remove_bookmark),
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_yes_button),
                    Kite.string.get(R.string.dialog_no_button),
                    {
                        // The position is read when the user confirms, not when the dialog opens;
                        // a row removed meanwhile is left alone.
                        val bookmark = listData.getOrNull(absoluteAdapterPosition) ?: return@showDoubleChoiceAlert
                        // This dialog is hidden by deleteBookmark after the service call.
                        UIUtil.showProgressDialog(itemView.context)

                        deleteBookmark(bookmark)
                    }
                )
            })

            ivEditBookmark?.setOnClickListener(View.OnClickListener {
                // getOrNull returns null for NO_POSITION (-1), so such a tap is ignored.
                listData.getOrNull(absoluteAdapterPosition)?.let { listener?.onEdit(it) }
            })
            //endregion
            //endregion
        }
    }
}
