/*
 * Shows a catalog's bookmarks in a title-less dialog and reports picks and deletions to a
 * ReaderBookmarkListDialogListener set through setListener. onCreateView inflates the layout.
 * onViewCreated then reads the catalog id, wires the RecyclerView and adapter, and calls
 * loadBookmarkList, which queries BookmarkRepository and switches between the list and an error
 * view. Row and delete taps come back from the adapter through OnItemClickListener. A confirmed
 * delete is handed to the listener, and the list is reloaded on the main dispatcher one second
 * later.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ReaderBookmarkListDialogAdapter
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.repository.BookmarkRepository
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReaderBookmarkListDialog : DialogFragment(), CoroutineScope, ReaderBookmarkListDialogAdapter.OnItemClickListener {

    companion object {

        const val EXTRA_PARAM_CATALOG_ID = "catalogId"

        const val EXTRA_PARAM_PRODUCT_ENGINE = "productEngine"

        /**
         * Packs the catalog id and engine into the arguments bundle, which the fragment keeps when
         * it is re-created; onViewCreated reads them back.
         */
        fun newInstance(catalogId: Long, productEngine: String?): ReaderBookmarkListDialog {
            val arguments = Bundle().apply {
                putLong(EXTRA_PARAM_CATALOG_ID, catalogId)
                putSerializable(EXTRA_PARAM_PRODUCT_ENGINE, productEngine)
            }
            return ReaderBookmarkListDialog().apply { setArguments(arguments) }
        }
    }

    /**
     * Coroutines started with launch run on the main thread, so loadBookmarkList can update views
     * from inside them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private var catalogId: Long = 0
    private var productEngine: String? = null

    private var list: RecyclerView? = null
    private var errorView: View? = null
    private var adapter: ReaderBookmarkListDialogAdapter? = null

    /**
     * Null until loadBookmarkList runs; the click handlers index into it by adapter position, so
     * it must hold the same items the adapter shows.
     */
    private var bookmarkList: ArrayList<LocalBookmark>? = null

    private var listener: ReaderBookmarkListDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
            .apply {
                window?.requestFeature(Window.FEATURE_NO_TITLE)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL

        // When there are no arguments, the catalog id falls back to 0.
        catalogId = arguments?.getLong(EXTRA_PARAM_CATALOG_ID) ?: 0L
        productEngine = arguments?.getString(EXTRA_PARAM_PRODUCT_ENGINE) ?: ""

        errorView = view.findViewById(R.id.errorView)
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.let {
            it.setBackgroundColor(Color.BLACK)
            it.layoutManager = layoutManager
            it.itemAnimator = DefaultItemAnimator()
            it.itemAnimator?.changeDuration = 0
            it.setHasFixedSize(true)
            it.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(requireContext()).color(Kite.color[R.color.grey_800]).build()
            )
        }

        // Built with bookmarkList, which is still null the first time the view is created; the
        // rows arrive when loadBookmarkList calls setBookmarkList. The assignment makes this
        // dialog the adapter's click listener.
        adapter = ReaderBookmarkListDialogAdapter(bookmarkList).apply {
            listener = this@ReaderBookmarkListDialog
        }

        list?.adapter = adapter

        loadBookmarkList()
    }

    /**
     * Re-queries the catalog's bookmarks and toggles visibility: with 0 rows the error view shows
     * and the list hides, and with, say, 3 rows the list shows and the adapter is refreshed. If
     * the repository returns null, nothing changes; if there is no adapter yet, the error view is
     * shown.
     */
    internal fun loadBookmarkList() {
        bookmarkList = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(catalogId, false)
        bookmarkList?.let { list ->
            if (list.size == 0){
                errorView?.visibility = View.VISIBLE
                this.list?.visibility = View.GONE
            } else {
                adapter?.let {
                    this.list?.visibility = View.VISIBLE
                    this.errorView?.visibility = View.GONE
                    it.setBookmarkList(list)
                    it.notifyDataSetChanged()
                } ?: run {
                    this.errorView?.visibility = View.VISIBLE
                    this.list?.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reader_bookmark_list, container, false)
    }

    fun setListener(listener: ReaderBookmarkListDialogListener?) {
        this.listener = listener
    }

    /**
     * Forwards the tapped bookmark and closes the dialog; if either the listener or the loaded
     * list is null, the tap does nothing.
     */
    override fun onItemClick(view: View, position: Int) {
        listener?.let {
            bookmarkList?.let { list ->
                it.onReaderBookmarkListSelectedBookmark(list[position])
                dismiss()
            }
        }
    }

    /**
     * Asks for confirmation first. The confirm callback gives the bookmark to the listener, waits
     * one second, reloads the list and then calls UIUtil.hideProgressDialog. No alert appears when
     * no listener is set.
     */
    override fun onDeleteItemClick(view: View, position: Int) {
        listener?.let {
            UIUtil.showDoubleChoiceAlert(
                context,
                Kite.string[R.string.dialog_message_remove_bookmark],
                Kite.string[R.string.dialog_title],
                Kite.string[R.string.dialog_yes_button],
                Kite.string[R.string.dialog_no_button],
                {
                    bookmarkList?.let { list ->
                        it.onReaderBookmarkListDeleteBookmark(list[position])
                        launch {
                            delay(1000)
                            loadBookmarkList()

                            UIUtil.hideProgressDialog()
                        }
                    }
            })
        }
    }

    interface ReaderBookmarkListDialogListener {
        fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark)
        fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark)
    }

}
