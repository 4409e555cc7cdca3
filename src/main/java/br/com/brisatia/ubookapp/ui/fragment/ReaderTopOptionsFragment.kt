/*
 * Shows the reader's top option bar and forwards each button tap to one listener. createAll looks
 * up the six buttons and hides share when EnvironmentUtil.canShareContent() is false. bindAll then
 * wires each button to the matching listener method, so the buttons must already be found for any
 * handler to attach. The host supplies the listener through setListener and switches the bookmark
 * and settings buttons on or off; taps made while no listener is set do nothing.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

class ReaderTopOptionsFragment : BaseFragment() {
    companion object {
        fun newInstance(): ReaderTopOptionsFragment = ReaderTopOptionsFragment()
    }

    /**
     * Each click handler reads this field at tap time, so a listener set or replaced after bindAll
     * still gets later taps.
     */
    private var listener: ReaderTopOptionsFragmentListener? = null
    private var btShowReaderSettings: ImageButton? = null
    private var btClose: ImageButton? = null
    private var btShare: ImageButton? = null
    private var btAddBookmark: ImageButton? = null
    private var btRemoveBookmark: ImageButton? = null
    private var btChangeBrightness: ImageButton? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_reader_top_options

    override fun createAll(view: View) {
        super.createAll(view)
        btClose = view.findViewById<View>(R.id.btClose) as ImageButton
        btShowReaderSettings = view.findViewById<View>(R.id.btShowReaderSettings) as ImageButton
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btAddBookmark = view.findViewById<View>(R.id.btAddBookmark) as ImageButton
        btRemoveBookmark = view.findViewById<View>(R.id.btRemoveBookmark) as ImageButton
        btChangeBrightness = view.findViewById<View>(R.id.btChangeBrightness) as ImageButton

        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        if (!EnvironmentUtil.canShareContent()) {
            btShare?.visibility = View.GONE
        }
    }

    override fun bindAll(view: View) {
        super.bindAll(view)
        btClose?.setOnClickListener { listener?.onReaderTopOptionsBtCloseClick() }
        btShowReaderSettings?.setOnClickListener { listener?.onReaderTopOptionsBtShowEbookSettingsClick() }
        btAddBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtAddBookmarkClick() }
        btRemoveBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtRemoveBookmarkClick() }
        // Only this callback passes the tapped button itself to the host.
        btChangeBrightness?.setOnClickListener {
            listener?.onReaderTopOptionsBtChangeBrightnessClick(it)
        }
        btShare?.setOnClickListener { listener?.onReaderTopOptionsBtShareClick() }
    }

    override fun getViewBackgroundColor(): Int = R.color.readerOptionsBackground

    /**
     * Add and remove bookmark visibility are set separately, so the host decides whether both, one
     * or neither is shown.
     */
    fun showBtAddBookmark(show: Boolean) {
        if (show) {
            btAddBookmark?.visibility = View.VISIBLE
        } else {
            btAddBookmark?.visibility = View.GONE
        }
    }

    fun showBtRemoveBookmark(show: Boolean) {
        if (show) {
            btRemoveBookmark?.visibility = View.VISIBLE
        } else {
            btRemoveBookmark?.visibility = View.GONE
        }
    }

    fun hideBtShowReaderSettings() {
        btShowReaderSettings?.visibility = View.GONE
    }

    fun setListener(listener: ReaderTopOptionsFragmentListener?) {
        this.listener = listener
    }

    interface ReaderTopOptionsFragmentListener {
        fun onReaderTopOptionsBtCloseClick()
        fun onReaderTopOptionsBtShowEbookSettingsClick()
        fun onReaderTopOptionsBtAddBookmarkClick()
        fun onReaderTopOptionsBtRemoveBookmarkClick()
        fun onReaderTopOptionsBtChangeBrightnessClick(view: View)
        fun onReaderTopOptionsBtShareClick()
    }
}
