/*
 * Shows a player's bookmarks in a RecyclerView, one row per LocalBookmark: when it was saved, its
 * position in the audio, its notes and, when a chapter list was given, its chapter title. Row text
 * colors come from the app's current theme and are set once, when each holder is built. Taps on a
 * row or on its overflow button go to the BookmarkListListener along with the holder's adapter
 * position.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductChapterHelper
import java.text.DateFormat
import java.util.TimeZone

class PlayerBookmarkListAdapter(private val context: Context, private val listData: ArrayList<LocalBookmark>?, private val chapters: ArrayList<ProductChapter>?) : RecyclerView.Adapter<PlayerBookmarkListAdapter.ViewHolder>() {

    /**
     * The holders read this when a tap happens, so it may be set after rows already exist; while
     * it is null, taps do nothing.
     */
    private var listener: BookmarkListListener? = null

    fun setListener(listener: BookmarkListListener) {
        this.listener = listener
    }

    interface BookmarkListListener {
        fun onItemClick(v: View, position: Int)
        fun onOverflowButtonClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_player_bookmark, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so binding only happens when listData exists.
        val item = listData!![position]

        // A new short date-and-time formatter in the device's default time zone is built on every
        // bind.
        val dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        dateTimeFormat.timeZone = TimeZone.getDefault()

        holder.tvBookmarkDateTime?.let {
            it.text = dateTimeFormat.format(item.bookmarkedAt)
        }

        holder.tvBookmarkTime?.let {
            // item.time is multiplied by 1000 before formatting, so a stored 90 is passed as
            // 90000.
            it.text = Utils.toClockTimestampInSecondsFormat(item.time * 1000L)
        }

        holder.tvNotes?.let {
            it.text = item.notes
        }

        // Without a chapter list the title view keeps whatever text it already had; otherwise the
        // title is found by chapterId and parsed as HTML into spannable text.
        chapters?.let { thisChapters ->
            holder.tvBookmarkTitle?.let {
                val chapterTitle = ProductChapterHelper.getTitleByChapterIdAndList(item.chapterId, thisChapters)
                it.setText(Html.fromHtml(chapterTitle), TextView.BufferType.SPANNABLE)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData?.size ?: 0
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val tvBookmarkDateTime: TextView? = view.findViewById(R.id.tvBookmarkDateTime)
        val tvBookmarkTitle: TextView? = view.findViewById(R.id.tvBookmarkTitle)
        val tvBookmarkTime: TextView? = view.findViewById(R.id.tvBookmarkTime)
        val tvNotes: TextView? = view.findViewById(R.id.tvNotes)

        val btOverflow: ImageView? = view.findViewById(R.id.btOverflow)

        /**
         * Colors come from the theme that is current when the holder is created, so a later theme
         * change does not reach holders that already exist.
         */
        init {
            tvBookmarkDateTime?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())
            tvBookmarkTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())
            tvBookmarkTime?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())
            tvNotes?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())

            btOverflow?.setOnClickListener {
                // adapterPosition is read when the tap happens, so it gives the row's position at
                // that moment rather than at bind time.
                listener?.onOverflowButtonClick(it, adapterPosition)
            }

            view.setOnClickListener {
                listener?.onItemClick(it, adapterPosition)
            }
        }
    }
}
