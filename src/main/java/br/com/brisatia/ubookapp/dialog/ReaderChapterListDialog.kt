/*
 * Lists a book's chapters in a title-less dialog and reports the tapped chapter to a
 * ReaderChapterListDialogListener. newInstance puts the chapters into the arguments as a
 * parcelable list. onViewCreated reads them back and gives them to a
 * ReaderChapterListDialogAdapter on a black, divider-separated RecyclerView. A tap comes back
 * through OnItemClickListener, is looked up in the same list and closes the dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Build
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
import br.com.brisatia.ubookapp.adapter.ReaderChapterListDialogAdapter
import com.cioccarellia.kite.Kite
import com.brisatia.domain.EbookChapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class ReaderChapterListDialog : DialogFragment(), ReaderChapterListDialogAdapter.OnItemClickListener {

    companion object {

        private const val EXTRA_PARAM_CHAPTER_LIST = "chapterList"

        /**
         * The chapters are stored as a parcelable list, so EbookChapter must be Parcelable, and
         * the list is restored when the fragment is re-created.
         */
        fun newInstance(chapterArrayList: ArrayList<EbookChapter>): ReaderChapterListDialog {
            val dialog = ReaderChapterListDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(EXTRA_PARAM_CHAPTER_LIST, chapterArrayList)
            dialog.setArguments(bundle)
            return dialog
        }
    }

    private var list: RecyclerView? = null
    private var readerChapterListDialogAdapter: ReaderChapterListDialogAdapter? = null

    private var chapterArrayList: ArrayList<EbookChapter>? = null

    private var listener: ReaderChapterListDialogListener? = null

    /**
     * The no-title feature is requested on the dialog's window here, in onCreateDialog, which runs
     * before the layout from onCreateView is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL

        // On API 33 and above the typed getter is used; older releases use the untyped one, which
        // is deprecated from 33. If the arguments bundle is missing, the list stays null.
        chapterArrayList = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList(EXTRA_PARAM_CHAPTER_LIST, EbookChapter::class.java)
            } else {
                it.getParcelableArrayList<EbookChapter>(EXTRA_PARAM_CHAPTER_LIST)
            }
        }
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

        // The apply block makes this dialog the adapter's click listener.
        readerChapterListDialogAdapter = ReaderChapterListDialogAdapter(requireContext(), chapterArrayList).apply {
            listener = this@ReaderChapterListDialog
        }

        list?.adapter = readerChapterListDialogAdapter
        // When the arguments hold no list, the adapter gets an empty list, so it shows no rows
        // instead of holding null.
        readerChapterListDialogAdapter?.setChapterList(chapterArrayList ?: ArrayList())
        readerChapterListDialogAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reader_chapter_list, container, false)
    }

    fun setListener(listener: ReaderChapterListDialogListener?) {
        this.listener = listener
    }

    /**
     * The position indexes chapterArrayList, the same list passed to the adapter, so the chosen
     * chapter matches the tapped row. With no listener or no list, the tap is ignored and the
     * dialog stays open.
     */
    override fun onItemClick(view: View, position: Int) {
        listener?.let {
            chapterArrayList?.let { chapterList ->
                it.onReaderChooseChapterListDialogListenerClicked(chapterList[position])
                dismiss()
            }
        }
    }

    interface ReaderChapterListDialogListener {
        fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter)
    }
}
