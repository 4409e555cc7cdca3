/*
 * Displays a downloaded PDF in a PDFView with horizontal, page-snapping navigation. It resumes at
 * an initial bookmark's page, or else at the saved pause page, and keeps bookmarks, the pause
 * position and consumption events in step with the page shown. createAll starts the load on an IO
 * coroutine, and loadComplete then loads bookmarks and the table of contents. Every page change or
 * jump refreshes the page label, bookmark buttons and bottom bar, and restarts a three-second
 * timer that records consumption. Page indexes are zero-based throughout and are stored as strings
 * under the "pdf-page" key in bookmark and pause data, and onPause stops the timer before saving
 * the pause and reader settings.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.enumerator.ContentConsumptionSourceEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the PDFView's page, load and error listener and as the listener for the top and bottom
 * option bars and the bookmark and chapter dialogs, so reader navigation funnels into goToPage or
 * the PDFView callbacks.
 */
class ReaderPDFFragment : ReaderBaseFragment(), OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener, ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener, ReaderBookmarkListDialog.ReaderBookmarkListDialogListener, ReaderChapterListDialog.ReaderChapterListDialogListener {

    /**
     * Zero-based index of the page on screen; bookmarks and pauses store it, goToNext and
     * goToPrevious step from it, and the page label shows it plus one.
     */
    private var currentPageIndex: Int = 0
    private var tvCurrentPage: TextView? = null
    private var readerPdf: PDFView? = null
    private var sbBrightness: SeekBar? = null
    private var activityContext: Context? = null
    private var initialBookmark: LocalBookmark? = null
    /**
     * Stays 0 until loadComplete reads the PDF's page count, and savePause skips saving while it
     * is 0 or less.
     */
    private var totalPages: Int = 0
    private var percentagePage: Double? = null
    /**
     * Tracks whether the brightness bar is showing, so the top-bar button and center taps can
     * toggle or close it.
     */
    private var isSeekBarVisible: Boolean = false

    // Touch offset
    private val sideOffset = 30
    /**
     * Both offsets are percentages of the screen width: the left strip is sideOffset wide, the
     * center zone centerOffset wide, and the remainder on the right is the forward strip.
     */
    private val centerOffset = 40

    // Consumption handling
    private var consumptionRunnable: Runnable? = null
    /**
     * Bound to the main looper, so the posted consumption runnable, and thus savePlayInfo, runs on
     * the UI thread where the page fields are written.
     */
    private val consumptionHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val EXTRA_PARAM_PRODUCT = "product"
        private const val EXTRA_PARAM_DOWNLOAD = "download"
        private const val EXTRA_PARAM_LIST_ID = "list-id"
        private const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"
        private const val EXTRA_PARAM_BOOKMARK = "bookmark"

        // Packs the reader inputs into the fragment arguments so they survive recreation;
        // onGetArguments reads them back under the same keys.
        fun newInstance(product: Product?, download: Download?, listId: Long, previewMode: Boolean, bookmark: LocalBookmark?): ReaderPDFFragment {
            val fragment = ReaderPDFFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_PARAM_PRODUCT, product)
            args.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            args.putLong(EXTRA_PARAM_LIST_ID, listId)
            args.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            args.putParcelable(EXTRA_PARAM_BOOKMARK, bookmark)

            fragment.arguments = args

            return fragment
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_pdf
    }

    override fun getViewBackgroundColor(): Int {
        return Application.getInstance()!!.appData!!.currentTheme!!.containerBackgroundColor
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // The product is asserted non-null, so an argument bundle without it throws here, while
        // download and bookmark may be absent.
        product = arguments.getParcelable(EXTRA_PARAM_PRODUCT)!!
        download = arguments.getParcelable(EXTRA_PARAM_DOWNLOAD)
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
        initialBookmark = arguments.getParcelable(EXTRA_PARAM_BOOKMARK)
    }

    override fun getScreenNameForAnalytics(): String {
        return "Reader - PDF"
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Full-screen mode is applied only on API levels below 35.
        if (Build.VERSION.SDK_INT < 35) {
            UIUtil.setActivityAsFullScreen(activity)
        }

        // Find views
        readerPdf = view.findViewById(R.id.pdfView)
        sbBrightness = view.findViewById(R.id.sbBrightness)
        // Tints the brightness bar's track and thumb white.
        sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_ATOP)
        sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(Kite.color[R.color.white], PorterDuff.Mode.SRC_IN)
        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)
        // chapterList must exist before loadComplete, which fills it from the PDF outline.
        chapterList = ArrayList()

        // The path depends on preview mode, so a preview opens a different file than the full
        // download.
        val filePath = EnvironmentHelper.getPdfDownloadFilePath(product!!.catalogId, previewMode)
        val pdfFile = File(filePath)
        displayFromFile(pdfFile)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts with the reader options hidden; the first flag is the visibility, as the tap
        // handler passes the negated readerOptionsVisible in that place.
        launch {
            showReaderOptions(activity, false, false)
        }
    }

    /**
     * Reads the pause from the repository on the IO dispatcher and picks the starting page, and
     * only then switches to the main thread to configure and load the PDFView, since the view must
     * be touched on the UI thread.
     */
    private fun displayFromFile(file: File) {
        launch(Dispatchers.IO) {
            var pageNumber = 0
            val pauseFromRepository = loadPause()

            // An initial bookmark wins over the saved pause, but loadPause has already run, so the
            // consumption range is seeded from the pause even when the bookmark sets the page. For
            // example, a pause on page 12 and a bookmark on page 5 open page 5 with start and end
            // positions of 12.
            if (initialBookmark != null) {
                pageNumber = getInitialBookmarkPage(initialBookmark)
            } else if (pauseFromRepository.isNotEmpty()) {
                // An empty string from loadPause means no stored page, so reading starts at page
                // 0.
                pageNumber = Integer.parseInt(pauseFromRepository)
            }

            withContext(Dispatchers.Main) {
                readerPdf?.fromFile(file)
                    ?.onPageChange(this@ReaderPDFFragment)
                    ?.enableAnnotationRendering(true)
                    ?.onLoad(this@ReaderPDFFragment)
                    ?.pageSnap(true)
                    ?.defaultPage(pageNumber)
                    ?.autoSpacing(true)
                    ?.pageFling(true)
                    ?.swipeHorizontal(true)
                    ?.onPageError(this@ReaderPDFFragment)
                    ?.onTap { event ->
                        handleTapAndSwipe(event)
                        // The tap handler's result is not passed on; the viewer always receives
                        // false from this callback.
                        return@onTap false
                    }
                    ?.load()
            }
        }
    }

    /**
     * Returns the bookmark's stored "pdf-page" index, or 0 when the bookmark, its data or that key
     * is missing.
     */
    private fun getInitialBookmarkPage(bookmark: LocalBookmark?): Int {
        var currentPage = 0

        if ((bookmark?.data != null) && bookmark.data!!.containsKey("pdf-page")) {
            currentPage = Integer.parseInt(TypeUtil.getStringFromObject(bookmark.data!!["pdf-page"], "0")!!)
        }

        return currentPage
    }

    /**
     * Runs once the document is loaded: bookmarks are loaded before the bookmark buttons are
     * updated, totalPages is set before the bottom bar receives the page count, and then the
     * outline is read and the consumption timer is started.
     */
    override fun loadComplete(nbPages: Int) {
        bookmarkList = loadBookmarkList(product)
        totalPages = readerPdf!!.pageCount
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
        loadTOC()
        updateCurrentPage()
        restartConsumptionTimer()
    }

    /**
     * page is the zero-based index the PDFView reports after a swipe or jump; each change restarts
     * the timer, so consumption is saved only after the reader rests on a page.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        currentPageIndex = page
        updateCurrentPage()
        updateBookmarkOnCurrentPage()
        updateReaderOptionsPageInformation()
        restartConsumptionTimer()
    }

    override fun onPageError(page: Int, throwable: Throwable) {
        Logger.i("[ReaderPDFFragment : onPageError] Erro ao carregar a página")
    }

    /**
     * Only bookmarks with a "pdf-page" entry are acted on; others are ignored.
     */
    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        if (bookmark.data != null && bookmark.data!!.containsKey("pdf-page")) {
            val pageIndexString = TypeUtil.getStringFromObject(bookmark.data!!["pdf-page"], "")!!

            // Selecting a bookmark starts a new consumption range at its page; a bookmark on page
            // 40 sets start and end to 40 before the jump.
            consumptionStartPosition = Integer.parseInt(pageIndexString)
            consumptionEndPosition = Integer.parseInt(pageIndexString)

            goToPage(Integer.parseInt(pageIndexString))
        }
    }

    /**
     * Deletes on the server first and removes the local row only when the server reports success;
     * in either case the cached list is reloaded and the buttons are refreshed, and the progress
     * dialog is closed on every path.
     */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark]")

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            // If the bookmark is no longer in the cached list the coroutine hides the progress
            // dialog shown above and returns.
            if (!bookmarkList.any { it.id == bookmark.id }) {
                withContext(Dispatchers.Main) {
                    UIUtil.hideProgressDialog()
                }
                return@launch
            }

            val removeResult = BookmarkSystemService.remove(bookmark)

            if (removeResult.response.success) {
                BookmarkRepository.removeById(bookmark.id)
                Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
            } else {
                Logger.d("[ReaderPdfFragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
            }

            // The reload runs whether or not the remote removal succeeded, so the cached list
            // matches the repository.
            bookmarkList = loadBookmarkList(product)

            withContext(Dispatchers.Main) {
                updateBookmarkOnCurrentPage()
                UIUtil.hideProgressDialog()
            }
        }
    }

    /**
     * A chapter jump resets the consumption range to 0 before moving to the chapter's page, and
     * goToPage then raises the end to that page.
     */
    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        consumptionStartPosition = 0
        consumptionEndPosition = 0
        goToPage(chapter.chapterIndex)
    }

    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        val readerBookmarkListDialog = ReaderBookmarkListDialog.newInstance(product!!.catalogId, product!!.engine)
        readerBookmarkListDialog.setListener(this)
        readerBookmarkListDialog.show(parentFragmentManager, "")
    }

    /**
     * The seek bar reports a zero-based page, which becomes both ends of a new consumption range.
     */
    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
        consumptionStartPosition = currentSeekedPage
        consumptionEndPosition = currentSeekedPage
        goToPage(currentSeekedPage)
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        showChapterListDialog(this)
    }

    /**
     * The timer is stopped before closing, so no pending consumption save fires after the reader
     * is dismissed.
     */
    override fun onReaderTopOptionsBtCloseClick() {
        launch(Dispatchers.Main) {
            stopConsumptionTimer()
            close()
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        Utils.share(context, product)
    }

    /**
     * On confirmation, stores a bookmark for the current zero-based page locally, reads the
     * inserted row back so its generated id is kept, sends that row to the bookmark service and
     * reloads the cached list.
     */
    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderPDFFragment : onReaderTopOptionsBtAddBookmarkClick]")

        UIUtil.showDoubleChoiceAlert(context, Kite.string[R.string.dialog_message_add_bookmark], Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_yes_button], Kite.string[R.string.dialog_no_button], {
            UIUtil.showProgressDialog(context)

            launch(Dispatchers.IO) {
                val data = HashMap<String, String>()
                data["pdf-page"] = currentPageIndex.toString()

                val bookmark = LocalBookmark(product!!.id, 0, product!!.catalogId, product!!.catalogType, 0, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), "", 0, false, false, "ebook", data, DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime())
                val insertedBookmarkId = BookmarkRepository.insert(bookmark)
                val insertedBookmark = BookmarkRepository.findById(insertedBookmarkId)

                BookmarkSystemService.add(insertedBookmark)

                bookmarkList.add(insertedBookmark)
                bookmarkList = loadBookmarkList(product)

                withContext(Dispatchers.Main) {
                    // The sticker is set straight to on, since the new bookmark belongs to the
                    // page being shown.
                    showBookmarkSticker(true)
                    UIUtil.hideProgressDialog()
                }

                Logger.i("[ReaderPDFFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
            }
        })
    }

    /**
     * Removes at most one bookmark on the current page: the loop stops at the first match, and its
     * local row is deleted only when the server removal succeeds.
     */
    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick]")

        UIUtil.showDoubleChoiceAlert(context, Kite.string[R.string.dialog_message_remove_bookmark_from_page], Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_yes_button], Kite.string[R.string.dialog_no_button], {
            UIUtil.showProgressDialog(context)

            launch(Dispatchers.IO) {
                for (bookmark in bookmarkList) {
                    if ((bookmark.data != null) && bookmark.data!!.containsKey("pdf-page")) {
                        // Entries without "pdf-page" are skipped, and the stored index compared
                        // with currentPageIndex decides the match.
                        val bookmarkPage = Integer.parseInt(TypeUtil.getStringFromObject(bookmark.data!!["pdf-page"], "")!!)
                        if (bookmarkPage == currentPageIndex) {
                            val removeResult = BookmarkSystemService.remove(bookmark)
                            if (removeResult.response.success) {
                                BookmarkRepository.removeById(bookmark.id)
                                Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
                            } else {
                                Logger.d("[ReaderPdfFragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark")
                            }
                            break
                        }
                    }
                }
                // The list is reloaded even when nothing matched, and the buttons are refreshed
                // from it.
                bookmarkList = loadBookmarkList(product)
                withContext(Dispatchers.Main) {
                    updateBookmarkOnCurrentPage()
                    UIUtil.hideProgressDialog()
                }
            }
        })
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        // No operation for PDF
    }

    /**
     * The same top-bar button both opens and closes the brightness bar, depending on
     * isSeekBarVisible.
     */
    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        if (isSeekBarVisible) {
            hideSeekBar()
        } else {
            showSeekBarToChangeBrightness()
        }
    }

    /**
     * Saves the current page as the pause, locally and then on the server; preview sessions and a
     * document that has not finished loading are skipped.
     */
    override fun savePause() {
        if (previewMode) {
            Logger.e("[ReaderPDFFragment : savePause] Cannot save Pause on preview mode.")
            return
        }

        // totalPages is 0 until loadComplete, so an early onPause cannot overwrite a stored pause
        // with page 0.
        if (totalPages <= 0) {
            return
        }

        launch(Dispatchers.IO) {
            val data = HashMap<String, String>()
            data["pdf-page"] = currentPageIndex.toString()

            // When a previous pause exists (id above 0), its chapter id, time and creation time
            // are carried over along with the product id; otherwise ids and time start at 0.
            val lastPauseInfo = PauseRepository.findByCatalogId(product!!.catalogId)
            val pause = if (lastPauseInfo.id > 0) {
                LocalPause(product!!.id, lastPauseInfo.chapterId, product!!.catalogId, product!!.catalogType, lastPauseInfo.time, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false, "ebook", 0, "not-set", data, lastPauseInfo.createdAt)
            } else {
                LocalPause(0, 0, product!!.catalogId, product!!.catalogType, 0, DateTime.getCurrentDateTime(), CustomerHelper.getToken(), false,"ebook", 0, "not-set", data, lastPauseInfo.createdAt)
            }

            // The local pause is written before the remote call, so a failed remote save only logs
            // and keeps the local page for loadPause.
            PauseRepository.add(pause)
            Logger.i("[ReaderPDFFragment : savePause] Pause local salvo com sucesso")

            val remotePause = PauseSystemService.save(pause)
            if (remotePause.response.success) {
                Logger.i("[ReaderPDFFragment : savePause] Pause remoto salvo com sucesso")
            } else {
                Logger.i("[ReaderPDFFragment : savePause] Falha ao salvar o pause remoto")
            }
        }
    }

    /**
     * Pushes the page count and index to the bottom bar and, only when that bar exists, also
     * advances the consumption end and total size. The chapter button shows when the outline has
     * entries and is disabled in preview mode.
     */
    private fun updateReaderOptionsPageInformation() {
        if (activity is ReaderActivity) {
            val readerActivity = activity as ReaderActivity
            val readerBottomOptionsFragment = readerActivity.readerBottomOptionsFragment

            if (readerBottomOptionsFragment != null) {
                readerBottomOptionsFragment.setTotalPages(totalPages)
                readerBottomOptionsFragment.setCurrentPageIndex(currentPageIndex)
                readerBottomOptionsFragment.showSeekBarToChangeChapter()
                readerBottomOptionsFragment.updatePageInformation()

                // The end position only grows, so going back does not shrink the recorded range:
                // reading pages 3 to 9 and then returning to 5 keeps the end at 9.
                if (currentPageIndex > consumptionEndPosition) {
                    consumptionEndPosition = currentPageIndex
                }
                consumptionTotalSize = totalPages

                if (!chapterList.isEmpty()) {
                    readerBottomOptionsFragment.showChapterListButton(true)
                    if (previewMode) {
                        readerBottomOptionsFragment.disableChapterListButton()
                    }
                } else {
                    readerBottomOptionsFragment.showChapterListButton(false)
                }
            }
        }
    }

    /**
     * Shows the remove-bookmark state when any cached bookmark stores the current page, stopping
     * at the first match, and the add state otherwise.
     */
    override fun updateBookmarkOnCurrentPage() {
        for (bookmark in bookmarkList) {
            if ((bookmark.data != null) && bookmark.data!!.containsKey("pdf-page")) {
                val bookmarkPage = Integer.parseInt(TypeUtil.getStringFromObject(bookmark.data!!["pdf-page"], "")!!)
                if (bookmarkPage == currentPageIndex) {
                    showBookmarkSticker(true)
                    return
                }
            }
        }

        showBookmarkSticker(false)
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    /**
     * Order matters: the timer is stopped first, so no consumption save fires while the pause and
     * settings are saved.
     */
    override fun onPause() {
        super.onPause()

        stopConsumptionTimer()
        savePause()
        saveReaderSettings()
    }

    override fun onBackPressed(): Boolean {
        launch(Dispatchers.Main) {
            stopConsumptionTimer()
            close()
        }
        return false
    }

    /**
     * Runs on the IO dispatcher from displayFromFile. Returns the stored zero-based page as a
     * string, or an empty string when there is no pause or no "pdf-page" entry, and seeds both
     * consumption positions with that page.
     */
    private fun loadPause(): String {
        Logger.d("[ReaderPDFFragment : loadPause]")

        val pause = PauseRepository.findByCatalogId(product!!.catalogId)

        var positionString = ""

        if (pause != null && pause.data != null && pause.data!!.containsKey("pdf-page")) {
            positionString = TypeUtil.getStringFromObject(pause.data!!["pdf-page"], "")!!
            consumptionStartPosition = Integer.parseInt(positionString)
            consumptionEndPosition = Integer.parseInt(positionString)
        }

        Logger.i("[ReaderPDFFragment : loadPause] Pause carregado com sucesso")

        return positionString
    }

    /**
     * Plays the fade-out and hides the bar at once, and does nothing when the view was never
     * found.
     */
    override fun hideSeekBar() {
        if (sbBrightness != null) {
            val outAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            sbBrightness?.startAnimation(outAnimation)
            sbBrightness?.visibility = View.GONE
            isSeekBarVisible = false
        }
    }

    /**
     * Maps the stored brightness from 0..1 to the bar's 0..100 range (0.65 shows as 65), and shows
     * 100 when no brightness has been set yet. The listener applies a value only when the user
     * lifts the finger.
     */
    override fun showSeekBarToChangeBrightness() {
        if (sbBrightness != null) {
            sbBrightness?.visibility = View.VISIBLE
            isSeekBarVisible = true
            val inAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
            sbBrightness?.startAnimation(inAnimation)

            val spB = (Application.getInstance()!!.appData!!.readerSettings!!.brightness * 100).toInt()
            val readerSettings = Application.getInstance()!!.appData!!.readerSettings
            if (readerSettings != null) {
                if (readerSettings.hasSetBrightness()) {
                    sbBrightness?.progress = spB
                } else {
                    sbBrightness?.progress = 100
                }
            }

            sbBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var progress = 0

                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    progress = progresValue
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // Converts the last progress to a window brightness in 0..1 (65 becomes 0.65),
                // applies it to the activity window and stores it in the reader settings marked as
                // user-set, then hides the bar.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val lpa = activity?.window?.attributes

                    lpa?.screenBrightness = progress / 100f
                    activity?.window?.attributes = lpa

                    // Update app settings
                    Application.getInstance()!!.appData!!.readerSettings?.brightness = progress / 100f
                    Application.getInstance()!!.appData!!.readerSettings?.setHasSetBrightness(true)

                    seekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    seekBar.visibility = View.GONE
                    isSeekBarVisible = false
                }
            })
        }
    }

    /**
     * Appends one chapter per entry returned by getTableOfContents, using the entry's page index
     * as the chapter index that goToPage later receives; a PDF without an outline leaves the list
     * empty.
     */
    private fun loadTOC() {
        if (readerPdf != null) {
            for (bookmark in readerPdf!!.getTableOfContents()) {
                val chapter = EbookChapter(bookmark.getTitle(), bookmark.getPageIdx().toInt(), "")
                chapterList.add(chapter)
            }
        }
    }

    /**
     * Uses the context saved in onAttach to reach the activity's top bar. The add and remove
     * buttons are always set opposite to each other, and the reader-settings button is hidden
     * because PDFs have no ebook settings.
     */
    override fun showBookmarkSticker(show: Boolean) {
        if (activityContext is ReaderActivity) {
            val readerActivity = activityContext as ReaderActivity
            val readerTopOptionsFragment = readerActivity.readerTopOptionsFragment

            if (readerTopOptionsFragment != null) {
                readerTopOptionsFragment.hideBtShowReaderSettings()

                if (show) {
                    readerTopOptionsFragment.showBtAddBookmark(false)
                    readerTopOptionsFragment.showBtRemoveBookmark(true)
                } else {
                    readerTopOptionsFragment.showBtAddBookmark(true)
                    readerTopOptionsFragment.showBtRemoveBookmark(false)
                }
            }
        }
    }

    /**
     * The attached context is kept for showBookmarkSticker.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activityContext = context
    }

    /**
     * The label shows the one-based page, e.g. index 0 as "1", and is left unchanged while the
     * reader options are visible.
     */
    override fun updateCurrentPage() {
        if (!readerOptionsVisible) {
            tvCurrentPage?.text = (currentPageIndex + 1).toString()
        }
    }

    private fun goToNext() {
        goToPage(currentPageIndex + 1)
    }

    private fun goToPrevious() {
        goToPage(currentPageIndex - 1)
    }

    /**
     * Clamps the target into the document and raises the consumption end if needed. It then jumps
     * the PDFView, refreshes the label, bottom bar and bookmark buttons, and restarts the timer.
     */
    private fun goToPage(page: Int) {
        var page = page
        // With 10 pages, goToNext from index 9 asks for 10 and stays on 9, and goToPrevious from 0
        // asks for -1 and becomes 0.
        if (page >= totalPages) {
            page = totalPages - 1
        } else if (page < 1) {
            page = 0
        }

        if (page > consumptionEndPosition) {
            consumptionEndPosition = page
        }

        readerPdf?.jumpTo(page)
        updateCurrentPage()
        updateReaderOptionsPageInformation()
        updateBookmarkOnCurrentPage()
        restartConsumptionTimer()
    }

    // Left strip goes back, right strip goes forward, the center toggles the reader options
    private fun handleTapAndSwipe(event: MotionEvent): Boolean {
        // Only the initial touch-down is classified. On a 1080 px wide screen the left strip ends
        // at 324 px and the center zone spans 432 px, so taps at 324 or less go back and taps at
        // 756 or more go forward. Taps in between toggle the options and close the brightness bar.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val tapX = event.x
            val screenWidth = UIUtil.getScreenWidth()
            val sideOffsetPx = (sideOffset * screenWidth) / 100f
            val centerWidth = (screenWidth * centerOffset) / 100f

            if (tapX <= sideOffsetPx) {
                goToPrevious()
            } else if (tapX >= sideOffsetPx + centerWidth) {
                goToNext()
            } else {
                showReaderOptions(activity, !readerOptionsVisible, true)
                updateReaderOptionsPageInformation()

                if (isSeekBarVisible) {
                    hideSeekBar()
                }
            }

            return true
        }
        return false
    }

    /**
     * Cancels any pending save and posts a new one 3000 ms later, so savePlayInfo fires only after
     * the reader stays that long without another page change; flipping pages one second apart
     * records once, after the last flip.
     */
    private fun restartConsumptionTimer() {
        stopConsumptionTimer()
        consumptionRunnable = Runnable { savePlayInfo() }
        consumptionHandler.postDelayed(consumptionRunnable!!, 3000)
    }

    /**
     * Clearing the reference after removing the callback lets restart and stop be called
     * repeatedly.
     */
    private fun stopConsumptionTimer() {
        if (consumptionRunnable != null) {
            consumptionHandler.removeCallbacks(consumptionRunnable!!)
        }
        consumptionRunnable = null
    }

    /**
     * Writes an "elapsed" event and a "consumption" event to the local event repository, and
     * records nothing in preview sessions.
     */
    private fun savePlayInfo() {
        Logger.d("[ReaderPDFFragment : savePlayInfo]")

        if (previewMode) {
            Logger.e("[ReaderPDFFragment : savePlayInfo] Cannot save consumption on preview mode.")
            return
        }

        // The range is copied on the main thread before the IO coroutine starts, so later page
        // changes cannot alter the values of this event.
        val startPosition = consumptionStartPosition
        val endPosition = consumptionEndPosition

        launch(Dispatchers.IO) {
            val eventObject = HashMap<String, String>()
            eventObject["catalog-id"] = product!!.catalogId.toString()
            eventObject["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            eventObject["progress"] = percentagePage.toString()
            eventObject["token"] = TypeUtil.getSafeString(CustomerHelper.getToken())
            eventObject["source"] = "android"

            val event = Event(0, "elapsed", eventObject, false, DateTime.getCurrentDateTime())
            EventRepository.insert(event)

            val consumptionEventObject = HashMap<String, String>()
            consumptionEventObject["token"] = CustomerHelper.getToken()
            consumptionEventObject["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
            consumptionEventObject["content-consumption-source-id"] = ContentConsumptionSourceEnum.CATALOG_ITEM.toString()
            consumptionEventObject["source-id"] = product!!.catalogId.toString()
            consumptionEventObject["source-chapter-id"] = "0"
            consumptionEventObject["unique-id"] = UUID.randomUUID().toString()
            consumptionEventObject["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
            consumptionEventObject["start-position"] = startPosition.toString()
            // Positions are zero-based indexes, so one is added to the end: a range from index 3
            // through index 7 is stored as start 3 and end 8.
            consumptionEventObject["end-position"] = (endPosition + 1).toString()
            consumptionEventObject["total-size"] = consumptionTotalSize.toString()
            consumptionEventObject["chapter-file"] = ""
            consumptionEventObject["chapter-revision"] = "0"

            if (previewMode) {
                consumptionEventObject["is-preview"] = "yes"
            } else {
                consumptionEventObject["is-preview"] = "no"
            }

            val consumptionEvent = Event(0, "consumption", consumptionEventObject, false, DateTime.getCurrentDateTime())
            EventRepository.insert(consumptionEvent)

            Logger.i("[ReaderPDFFragment : savePlayInfo] Play info adicionado com sucesso")
            Logger.d("[ReaderPDFFragment : savePlayInfo] Elapsed: $event")
            // Subtracting the key logs a copy of the map without the token.
            Logger.d("[ReaderPDFFragment : savePlayInfo] Consumption: ${consumptionEventObject - "token"}")
        }
    }
}
