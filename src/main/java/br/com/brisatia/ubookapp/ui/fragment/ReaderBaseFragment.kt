/*
 * Shared base for reader screens. It holds the reading state (chapters, bookmarks, product,
 * download, preview mode and position fields) and slides the top and bottom option bars of
 * ReaderActivity in or out. It also opens the chapter list and settings dialogs and stores reader
 * settings in the background. Subclasses override the empty hooks to react when the options appear
 * or hide, and to handle pausing, bookmarks and page colours.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.repository.BookmarkRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ReaderBaseFragment : BaseFragment() {

    protected var consumptionStartPosition: Int = 0
    protected var consumptionTotalSize: Int = 100 // 100%
    protected var consumptionEndPosition: Int = 0
    /**
     * Passed as is to ReaderChapterListDialog, so whatever it holds when the dialog opens is what
     * gets listed.
     */
    protected var chapterList: ArrayList<EbookChapter> = ArrayList()
    protected var bookmarkList: ArrayList<LocalBookmark> = ArrayList()
    /**
     * Written by showReaderOptions, and only when at least one of the option fragments exists.
     */
    protected var readerOptionsVisible: Boolean = false
    protected lateinit var product: Product
    protected var download: Download? = null
    protected var previewMode: Boolean = false
    protected var listId: Long = 0

    override fun getScreenNameForAnalytics(): String {
        return "Reader"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "reader"
    }

    /**
     * Called when the bottom bar slides in. updateCurrentPage is called when it slides out.
     * Neither runs if that fragment has no view.
     */
    protected open fun clearCurrentPage() {}
    protected open fun updateCurrentPage() {}

    /**
     * Distance the top bar moves upward when hidden. It moves to minus this value, which places it
     * above its parent's top edge.
     */
    protected open fun getReaderOptionsTopHeight(): Float {
        return Kite.dimension[R.dimen.reader_options_top_fragment_height]
    }

    /**
     * Distance the bottom bar moves downward when hidden.
     */
    protected open fun getReaderOptionsBottomHeight(): Float {
        return Kite.dimension[R.dimen.reader_options_bottom_fragment_height]
    }

    protected open fun showSeekBarToChangeBrightness() {}

    protected open fun hideSeekBar() {}

    fun showChapterListDialog(listener: ReaderChapterListDialog.ReaderChapterListDialogListener) {
        val dialog = ReaderChapterListDialog.newInstance(chapterList)
        dialog.setListener(listener)
        dialog.show(childFragmentManager, null)
    }

    /**
     * Does nothing unless context is a ReaderActivity. When shown, each bar moves to y = 0. When
     * hidden, the top bar moves to minus its height and the bottom bar to plus its height. The
     * move is animated or immediate, depending on animated.
     */
    fun showReaderOptions(context: Context?, show: Boolean, animated: Boolean) {
        //Show the options to context Activity
        if (context is ReaderActivity) {

            val topOptions = context.readerTopOptionsFragment
            val bottomOptions = context.readerBottomOptionsFragment

            topOptions?.let {
                if (show) {
                    it.view?.let { view ->
                        if (animated) {
                            view.animate().y(0f)
                        } else {
                            view.y = 0f
                        }
                    }
                } else {
                    it.view?.let { view ->
                        if (animated) {
                            view.animate().y(-getReaderOptionsTopHeight())
                        } else {
                            view.y = -getReaderOptionsTopHeight()
                        }
                    }
                }
                // Set even when the fragment has no view, so the flag can change without any
                // visible move.
                readerOptionsVisible = show
            }

            // Runs on both show and hide, so the chapter list button is made visible each time
            // this method is called.
            bottomOptions?.showChapterListButton(true)
            bottomOptions?.let {
                if (show) {
                    it.view?.let { view ->
                        if (animated) {
                            view.animate().y(0f)
                        } else {
                            view.y = 0f
                        }
                        // Called after the position change has only been started, so with animated
                        // set it runs while the bar is still moving.
                        clearCurrentPage()
                    }
                } else {
                    it.view?.let { view ->
                        if (animated) {
                            view.animate().y(getReaderOptionsBottomHeight())
                        } else {
                            view.y = getReaderOptionsBottomHeight()
                        }
                        updateCurrentPage()
                    }
                }
                // Overwrites the value from the top bar with the same show, so the result is
                // identical whichever fragment exists.
                readerOptionsVisible = show
            }

        }

    }

    protected open fun showSettingDialog(
        listener: ReaderSettingsDialog.ReaderSettingsDialogListener,
        productEngineEnum: String
    ) {
        val dialog = ReaderSettingsDialog.newInstance(productEngineEnum)
        dialog.setListener(listener)
        dialog.show(childFragmentManager, "")
    }

    protected fun saveReaderSettings() {
        // Runs on the IO dispatcher so the settings are written off the calling thread.
        launch(Dispatchers.IO) {
            ReaderSettingsUtil.storeLocal()
        }
    }

    /**
     * Defaults to 0 for every theme. Subclasses supply the real colour.
     */
    protected open fun getReaderCurrentPageColor(readerThemeEnum: ReaderThemeEnum?): Int {
        return 0
    }

    /**
     * Passes false as the second argument and returns the repository list unchanged.
     */
    protected open fun loadBookmarkList(product: Product): ArrayList<LocalBookmark> {
        return BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(
            product.catalogId,
            false
        )
    }

    protected open fun savePause() {

    }

    protected open fun showBookmarkSticker(show: Boolean) {

    }

    protected open fun updateBookmarkOnCurrentPage() {

    }

    /**
     * Ends the whole host activity rather than just this fragment, and does nothing once the
     * fragment is detached.
     */
    protected open fun close() {
        activity?.finish()
    }

}
