/*
 * Bottom option bar of the reader. It shows the current page number, a page seek bar and buttons
 * for the bookmark and chapter lists. Views are looked up and tinted in createAll before bindAll
 * attaches the button handlers. The host must supply totalPages and currentPageIndex before
 * showing the seek bar, because it reads them at that moment. Clicks and the page the user lets go
 * on are forwarded to the listener.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

class ReaderBottomOptionsFragment : BaseFragment() {

    private var btShowBookmarkList: ImageButton? = null
    private var btShowChapterList: ImageButton? = null
    private var tvPageInformation: TextView? = null
    private var sbChangeProgress: SeekBar? = null
    private var totalPages: Int = 0
    private var currentPageIndex: Int = 0
    /**
     * Nullable. With no listener set, clicks and seeks are ignored.
     */
    private var listener: ReaderBottomOptionsFragmentListener? = null

    interface ReaderBottomOptionsFragmentListener {
        fun onReaderBottomOptionsBtShowBookmarkListClick()
        fun onReaderBottomOptionsBtShowChapterListClick()
        fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_bottom_options
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.readerOptionsBackground
    }

    override fun createAll(view: View) {
        super.createAll(view)
        tvPageInformation = view.findViewById<View>(R.id.tvPageInformation) as TextView
        btShowBookmarkList = view.findViewById<View>(R.id.btShowBookmarkList) as ImageButton
        btShowChapterList = view.findViewById<View>(R.id.btShowChapterList) as ImageButton
        sbChangeProgress = view.findViewById<View>(R.id.sbChangeProgress) as SeekBar
        // Tints the track and thumb white. The !! makes view creation throw if the colour lookup
        // returns null.
        sbChangeProgress?.progressDrawable?.colorFilter =
            PorterDuffColorFilter(Kite.color[R.color.white]?.toInt()!!, PorterDuff.Mode.SRC_ATOP)
        sbChangeProgress?.thumb?.colorFilter =
            PorterDuffColorFilter(Kite.color[R.color.white]?.toInt()!!, PorterDuff.Mode.SRC_IN)
    }

    override fun bindAll(view: View) {
        super.bindAll(view)
        btShowBookmarkList?.setOnClickListener {
            listener?.onReaderBottomOptionsBtShowBookmarkListClick()
        }
        btShowChapterList?.setOnClickListener {
            listener?.onReaderBottomOptionsBtShowChapterListClick()
        }
    }

    /**
     * Returns the value it just stored.
     */
    fun setTotalPages(totalPages: Int): Int {
        this.totalPages = totalPages
        return totalPages
    }

    /**
     * Zero based. The seek bar and page label both read this value.
     */
    fun setCurrentPageIndex(currentPageIndex: Int) {
        this.currentPageIndex = currentPageIndex
    }

    /**
     * Converts the zero based index to a one based label, so index 4 shows "5".
     */
    fun updatePageInformation() {
        tvPageInformation?.text = (currentPageIndex + 1).toString()
    }

    fun setListener(listener: ReaderBottomOptionsFragmentListener?) {
        this.listener = listener
    }

    fun showSeekBarToChangeChapter() {
        sbChangeProgress?.let {
            it.visibility = View.VISIBLE
            // Max equals totalPages minus 1, so the thumb reports at most the last zero based
            // index. For example, with 10 pages it can report 9.
            it.max = (totalPages - 1).coerceAtLeast(0)
            // Starts the thumb at the current page. The listener below is replaced each time the
            // bar is shown.
            it.progress = currentPageIndex
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                var progress = 0

                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    progress = progresValue
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    //nothing
                }

                // Reports only when the user lets go, so dragging across pages sends a single
                // jump. The value is read from seekBar.progress, between 0 and max.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val currentPage = seekBar.progress
                    listener?.onReaderBottomOptionGoToSeekedPage(currentPage)
                }
            })
        }

    }

    /**
     * Only hides the bar. Its max and listener stay as last set.
     */
    fun hideSeekBarToChangeChapter() {
        sbChangeProgress?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Changes visibility only. It does not reattach a click handler removed by
     * disableChapterListButton.
     */
    fun showChapterListButton(showHideChapterListButton: Boolean) {
        if (showHideChapterListButton) {
            btShowChapterList?.let {
                it.visibility = View.VISIBLE
            }

        } else {
            btShowChapterList?.let {
                it.visibility = View.GONE
            }

        }
    }

    /**
     * Removes the click handler and dims the button to a quarter opacity, while it stays visible.
     */
    fun disableChapterListButton() {
        btShowChapterList?.let {
            it.setOnClickListener(null)
            it.alpha = 0.25f
        }

    }

    companion object {
        fun newInstance(): ReaderBottomOptionsFragment {
            return ReaderBottomOptionsFragment()
        }
    }
}
