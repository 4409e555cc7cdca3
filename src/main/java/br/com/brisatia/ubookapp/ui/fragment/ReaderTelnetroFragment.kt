/*
 * Shows a downloaded EPUB in the Telnetro reading system and connects it to pauses, bookmarks,
 * chapters, themes, brightness and consumption events. createAll registers the reader listeners,
 * opens the file and loads it; the load callback sets renderers, goes to the start and fetches the
 * chapter list. Timeline events drive updateTimelineData, which recomputes page, progress and
 * consumption range, and after both timeline events have fired the saved pause is restored once.
 * Jumps first record events through savePlayInfo and set resetConsumption, so the next update
 * starts a new range. Bookmarks are stored with a JSON locator and mirrored as annotations on a
 * single annotation layer.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.telnetro.ParcelFileDescriptorRandomAccessDataSource
import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.telnetro.BrisatiaEncryptionMethod
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.core.publication.base.ContentDocumentLayout
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimeline
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.PublicationStyleFontDefaults
import com.telnetro.readingsystem.base.PublicationStyleFontSet
import com.telnetro.readingsystem.base.PublicationStyleOptions
import com.telnetro.readingsystem.base.PublicationStyleOptionsDefaultFontFamily
import com.telnetro.readingsystem.base.PublicationStylePalette
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollectionData
import com.telnetro.readingsystem.base.ReaderView
import com.telnetro.readingsystem.base.ReaderViewAnnotation
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.ReaderViewAnnotationLayerOptions
import com.telnetro.readingsystem.base.ReaderViewAnnotationOptions
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.Renderer
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import com.telnetro.readingsystem.listener.OnAnnotationIntersectsVisibleRangeChangedListener
import com.telnetro.readingsystem.listener.OnMouseEventListener
import com.telnetro.readingsystem.listener.OnPageProgressionTimelineEventListener
import com.telnetro.readingsystem.renderer.FlipBookRendererOptions
import com.telnetro.readingsystem.renderer.StackRendererOptions
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.listener.OnReadingPositionChangedListener
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnSelectionChangedListener
import com.brisatia.domain.ReferenceProduct

/**
 * Implements the listener interfaces of the top and bottom option bars, the bookmark and chapter
 * list dialogs and the settings dialog, so each user action from those views arrives in one of the
 * override methods below.
 */
class ReaderTelnetroFragment : ReaderBaseFragment(), ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener,
    ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener,
    ReaderChapterListDialog.ReaderChapterListDialogListener, ReaderSettingsDialog.ReaderSettingsDialogListener {

    // Values
    private val lightBackgroundColors: MutableList<String> = mutableListOf("#ffffff", "#F9F0D8", "#000000")
    private val darkBackgroundColors: MutableList<String> = mutableListOf("#cccccc", "#ecd187", "#767676")

    /**
     * lightTextColors only feeds the last palette argument; the page label and the loading
     * placeholder take their text colour from darkTextColors at the same index.
     */
    private val lightTextColors: MutableList<String> = mutableListOf("#000000", "#56472F", "#AAAAAA")
    private val darkTextColors: MutableList<String> = mutableListOf("#000000", "#56472F", "#AAAAAA")
    /**
     * First argument of each palette, chosen by the same theme index.
     */
    private val accentColors: MutableList<String> = mutableListOf("#12042e", "#7a5b48", "#d48872")

    /**
     * Set by checkLoadPause just before it calls loadPause and never cleared in this class, so the
     * saved pause is restored at most once per fragment instance.
     */
    private var loadedPause: Boolean = false

    /**
     * Percentage from 0 to 100 produced by the progress getter in updateTimelineData; savePlayInfo
     * sends it as the elapsed event's progress, and its whole part becomes the consumption start
     * and end positions.
     */
    private var currentProgress: Float = 0F

    /**
     * Name of the TOC chapter at the reading position, or empty when none matches; the
     * reading-position listener clears it and then fills it asynchronously, and
     * showAddBookmarkDialog stores it with each new bookmark.
     */
    @JvmField
    var currentChapterName: String = ""

    /**
     * Zero-based index of the last page in the visible timeline range; the page label shows it
     * plus one, and pauses and bookmarks store it under "epub-page".
     */
    @JvmField
    var currentPageIndex: Int = 0

    /**
     * Page count of the latest timeline; the divisor in the progress getter.
     */
    private var totalNumberOfPages: Int = 0
    /**
     * Set before every jump (publication load, pause restore, seek, bookmark or chapter selection)
     * and consumed by the next updateTimelineData, which then restarts the consumption range at
     * the current progress instead of only moving its end.
     */
    private var resetConsumption: Boolean = false

    /**
     * Each flag records that its timeline callback has fired at least once; checkLoadPause waits
     * for both before restoring the pause. Neither flag is ever reset.
     */
    private var stepOnPageProgressionTimelineRecalculated = false
    private var stepOnPageProgressionTimelineVisibleRangeChanged = false

    /**
     * Id of the bookmark whose annotation was last reported as intersecting the visible range, or
     * 0 for none; showRemoveBookmarkDialog deletes the bookmark with this id, and
     * updateBookmarkOnCurrentPage sets it back to 0.
     */
    @JvmField
    var currentBookmarkId: Long = 0

    // SeekBar
    private var sbBrightness: SeekBar? = null

    /**
     * True while the brightness slider is shown; hideSeekBar and the centre tap check it, so the
     * fade-out only runs when the slider is actually visible.
     */
    @JvmField
    var isSeekBarVisible: Boolean = false

    // Layout
    private var telnetroReadingSystemView: TelnetroReadingSystemView? = null
    /**
     * Page number label; emptied by clearCurrentPage and filled by updateCurrentPage, with colours
     * set per theme.
     */
    private var tvCurrentPage: TextView? = null

    // Telnetro data
    private var pageProgressionTimeline: PageProgressionTimeline? = null

    /**
     * Set in onPublicationLoaded; fetchReaderNavigation and the reading-position listener skip
     * their work while it is null.
     */
    @JvmField
    var readerPublication: ReaderPublication? = null
    /**
     * Every annotation made by addBookmarkToAnnotationLayer, kept so
     * removeBookmarkFromAnnotationLayer can find one by locator and destroy it.
     */
    private val viewAnnotationList: MutableList<ReaderViewAnnotation<String>> = ArrayList()
    /**
     * The single bookmark layer; createAnnotationLayers destroys the previous one before making a
     * new one.
     */
    private var annotationLayer: ReaderViewAnnotationLayer<String>? = null

    /**
     * Every reader accessor below goes through this getter, which dereferences
     * telnetroReadingSystemView with !!, so any of them throws a NullPointerException until
     * initTelnetro has found the view.
     */
    private val readingSystemEngine: ReadingSystemEngine
        get() = telnetroReadingSystemView!!.readingSystemEngine

    val readerView: ReaderView
        get() = readingSystemEngine.getReaderView()

    /**
     * These two getters read the live options. The setters below copy them, change one field and
     * assign the whole object back to readerView.options, so font size, palette and font set
     * survive each other's updates.
     */
    private val currentViewOptions: ReaderViewOptions
        get() = readerView.options

    private val currentStyleOptions: PublicationStyleOptions
        get() = currentViewOptions.publicationStyleOptions

    override fun getReaderOptionsBottomHeight(): Float {
        return resources.getDimension(R.dimen.reader_options_bottom_fragment_height)
    }

    /**
     * Order matters here: initTelnetro must run before loadPublication and the theme and font
     * calls, since all of them reach readerView, and bookmarkList must be loaded before
     * createAnnotationLayers places its annotations.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityAsFullScreen(activity)
        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)

        // The label stays empty until the first timeline update calls updateCurrentPage.
        clearCurrentPage()
        initTelnetro(view)

        // The path is derived from the catalog id and the preview mode flag.
        val epubFilePath = EnvironmentHelper.getEpubDownloadFilePath(
            product.catalogId,
            previewMode
        )
        val file = File(epubFilePath)
        val uri = Uri.fromFile(file)

        // Any exception while opening or starting the load is replaced by a new one carrying the
        // path. When the context is null or no descriptor is returned, no publication is loaded
        // and nothing is raised.
        try {
            val fileDescriptor: ParcelFileDescriptor? =
                context?.contentResolver?.openFileDescriptor(uri, "r")

            if (fileDescriptor != null) {
                // Wraps the read-only descriptor so the engine can read the EPUB at arbitrary
                // offsets.
                val dataSource = ParcelFileDescriptorRandomAccessDataSource(
                    fileDescriptor
                )

                loadPublication(
                    dataSource,
                    ReaderFileFormat.EPUB
                )
            }
        } catch (e: Exception) {
            throw Exception("[ReaderTelnetroFragment : createAll] Failed to open epub: $epubFilePath")
        }

        sbBrightness = view.findViewById(R.id.sbBrightness)
        // The slider is tinted white: its progress drawable with SRC_ATOP and its thumb with
        // SRC_IN.
        sbBrightness?.progressDrawable?.setColorFilter(
            Kite.color.get(R.color.white),
            PorterDuff.Mode.SRC_ATOP
        )
        sbBrightness?.thumb?.setColorFilter(
            Kite.color.get(R.color.white),
            PorterDuff.Mode.SRC_IN
        )

        // Both readerSettings and its theme must be set, or the !! throws here.
        val readerTheme = Application.instance.appData.readerSettings!!.theme!!
        updateTheme(readerTheme)

        // The stored setting is converted into Telnetro's scale factor by updateFontSize.
        val readerFontSize = Application.instance.appData.readerSettings!!.getFontSizeByEngine()
        updateFontSize(readerFontSize)
        // A null family stores a null font set in the style options.
        setDefaultFontFamily(null)

        // createAnnotationLayers places one annotation per bookmark in this list that has a stored
        // locator.
        bookmarkList = loadBookmarkList(product)
        createAnnotationLayers()
    }

    /**
     * Reads the values that newInstance put into the bundle; the product entry must be present or
     * the !! throws. The opened product is also reported through AppEvents, with the last three
     * arguments left null.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        product = arguments.getParcelable(EXTRA_PARAM_PRODUCT)!!
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)

        AppEvents.onProductReproduce(
            ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
                product.catalogPlus
            ),
            null,
            null,
            null
        )
    }

    /**
     * Posted to the main dispatcher; the isAdded check skips the call when the fragment has been
     * detached by the time the coroutine runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        launch(Dispatchers.Main) {
            if (isAdded) {
                showReaderOptions(context, false, false)
            }
        }
    }

    companion object {

        val EXTRA_PARAM_PRODUCT = "product"
        val EXTRA_PARAM_DOWNLOAD = "download"
        val EXTRA_PARAM_LIST_ID = "list-id"
        val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"

        /**
         * Puts the five values into the arguments bundle under the EXTRA_PARAM keys, which
         * onGetArguments reads back once the fragment is attached.
         */
        fun newInstance(
            context: Context,
            product: Product,
            download: Download,
            listId: Long,
            previewMode: Boolean
        ): ReaderTelnetroFragment {
            val f = ReaderTelnetroFragment()

            val b = Bundle()
            b.putParcelable(EXTRA_PARAM_PRODUCT, product)
            b.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            b.putLong(EXTRA_PARAM_LIST_ID, listId)
            b.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)

            f.arguments = b

            return f
        }
    }

    /**
     * The dialog gets this fragment as its listener, so a chosen or deleted bookmark comes back
     * through onReaderBookmarkListSelectedBookmark or onReaderBookmarkListDeleteBookmark.
     */
    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        launch(Dispatchers.Main) {
            val dialog = ReaderBookmarkListDialog.newInstance(
                product.catalogId,
                product.engine
            )
            dialog.setListener(this@ReaderTelnetroFragment)
            dialog.show(parentFragmentManager, "")
        }
    }

    /**
     * Records the events for the range read so far, flags a new range, then looks up the seek bar
     * value as a page index in the timeline.
     */
    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
        savePlayInfo()

        resetConsumption = true
        goToPageFromIndex(currentSeekedPage)
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        launch(Dispatchers.Main) {
            showChapterListDialog(this@ReaderTelnetroFragment)
        }
    }

    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
        updateFontSize(fontSize)
    }

    /**
     * Runs on the main dispatcher; only fontSizeScaleFactor changes in the style options.
     */
    private fun updateFontSize(fontSize: Int) {
        launch(Dispatchers.Main) {
            // The setting maps linearly onto Telnetro's multiplier, with 0 giving 1.0. For
            // example, 4 gives 1.2 and 10 gives 1.5.
            val fontSizeValue = (fontSize * 0.05) + 1.0

            readerView.options = (
                currentViewOptions.copy(
                    publicationStyleOptions = currentStyleOptions.copy(
                        fontSizeScaleFactor = fontSizeValue
                    )
                )
            )

            val message = String.format(
                Locale.getDefault(),
                "[ReaderTelnetroFragment : updateFontSize] New size: $fontSizeValue",
                fontSizeValue
            )
            Logger.d(message)
        }
    }

    /**
     * Builds a font set that uses the family's value as both the fallback and the sans-serif
     * default, with no custom font faces or selectors. Unlike the other option setters it runs
     * inline rather than in a coroutine.
     */
    fun setDefaultFontFamily(fontFamily: PublicationStyleOptionsDefaultFontFamily?) {
        val fontSet = fontFamily?.let {
            PublicationStyleFontSet(
                defaults = PublicationStyleFontDefaults(
                    fallback = it.value,
                    sansSerif = it.value,
                ),
                fontFaces = emptyList(),
                selectors = emptyList()
            )
        }

        readerView.options = (
            currentViewOptions.copy(
                publicationStyleOptions = currentStyleOptions.copy(fontSet = fontSet)
            )
        )
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
        updateTheme(theme)
    }

    /**
     * Every theme applies the same index across four places: the palette, the reader view
     * background, the page label colours and a loading placeholder. Nothing happens when the
     * fragment is detached from its activity, and other enum values change nothing.
     */
    private fun updateTheme(theme: ReaderThemeEnum) {
        launch(Dispatchers.Main) {
            if (this@ReaderTelnetroFragment.activity != null) {
                when (theme) {
                    ReaderThemeEnum.THEME_1 -> {
                        readerView.options = (
                            currentViewOptions.copy(
                                publicationStyleOptions = currentStyleOptions.copy(palette = normalPalette)
                            )
                        )

                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_1)
                        telnetroReadingSystemView?.setBackgroundColor(
                            Color.parseColor(
                                lightBackgroundColors[0]
                            )
                        )

                        // For THEME_1 the placeholder is a div whose style colour is
                        // darkTextColors[0], wrapping the localized loading message; the other
                        // themes differ only in the index.
                        val content = "<div style=\"color: " +
                            darkTextColors[0] + ";\">" +
                            Kite.string.get(R.string.reader_loading_message) + "</div>"
                        readerView.setContentOnLoading(content)
                    }

                    ReaderThemeEnum.THEME_2 -> {
                        readerView.options = (
                            currentViewOptions.copy(
                                publicationStyleOptions = currentStyleOptions.copy(palette = sepiaPalette)
                            )
                        )

                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_2)
                        telnetroReadingSystemView?.setBackgroundColor(
                            Color.parseColor(
                                lightBackgroundColors[1]
                            )
                        )

                        val content = "<div style=\"color: " +
                            darkTextColors[1] + ";\">" +
                            Kite.string.get(R.string.reader_loading_message) + "</div>"
                        readerView.setContentOnLoading(content)
                    }

                    ReaderThemeEnum.THEME_3 -> {
                        readerView.options = (
                            currentViewOptions.copy(
                                publicationStyleOptions = currentStyleOptions.copy(palette = darkPalette)
                            )
                        )

                        setCurrentPageColorIndicator(ReaderThemeEnum.THEME_3)
                        telnetroReadingSystemView?.setBackgroundColor(
                            Color.parseColor(
                                lightBackgroundColors[2]
                            )
                        )

                        val content = "<div style=\"color: " +
                            darkTextColors[2] + ";\">" +
                            Kite.string.get(R.string.reader_loading_message) + "</div>"
                        readerView.setContentOnLoading(content)
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Uses the same index per theme as updateTheme; enum values outside the three themes leave the
     * label unchanged.
     */
    private fun setCurrentPageColorIndicator(themeEnum: ReaderThemeEnum) {
        when (themeEnum) {
            ReaderThemeEnum.THEME_1 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[0]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[0]))
            }

            ReaderThemeEnum.THEME_2 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[1]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[1]))
            }

            ReaderThemeEnum.THEME_3 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(lightBackgroundColors[2]))
                tvCurrentPage?.setTextColor(Color.parseColor(darkTextColors[2]))
            }

            else -> {
            }
        }
    }

    override fun onReaderTopOptionsBtCloseClick() {
        launch(Dispatchers.Main) {
            close()
        }
    }

    /**
     * The dialog reports changes back through onReaderSettingsFontSizeChanged and
     * onReaderSettingsThemeChanged.
     */
    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        launch(Dispatchers.Main) {
            showSettingDialog(
                this@ReaderTelnetroFragment,
                product.engine
            )
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        launch(Dispatchers.Main) {
            Utils.share(
                context,
                product
            )
        }
    }

    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick]")

        launch(Dispatchers.Main) {
            showAddBookmarkDialog()
        }
    }

    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderTelnetroFragment : onReaderTopOptionsBtRemoveBookmarkClick]")

        launch(Dispatchers.Main) {
            showRemoveBookmarkDialog()
        }
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        showSeekBarToChangeBrightness()
    }

    /**
     * A bookmark's position is the JSON SimpleLocatorData stored under "epub-telnetro-page"; when
     * that entry is absent or empty the reader stays where it is. As with a seek, the current
     * range is recorded and a new one flagged before the jump.
     */
    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListSelectedBookmark]")

        launch(Dispatchers.Main) {
            val bookmarkData = bookmark.data

            if (bookmarkData != null) {
                val pageLocatorStr: String = TypeUtil.getStringFromObject(
                    bookmarkData["epub-telnetro-page"],
                    ""
                )

                if (pageLocatorStr.isNotEmpty()) {
                    val pageLocator = jacksonObjectMapper().readValue<SimpleLocatorData>(pageLocatorStr)

                    savePlayInfo()

                    resetConsumption = true
                    goToPageFromLocator(pageLocator)

                    Logger.i("[ReaderTelnetroFragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
                }
            }
        }
    }

    /**
     * The bookmark is deleted only if its id is still in bookmarkList, and the loop stops at the
     * first match; its annotation goes too when it has a locator. The list is reloaded from the
     * repository and the sticker reset whether or not a match was found.
     */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderTelnetroFragment : onReaderBookmarkListDeleteBookmark]")
        launch(Dispatchers.Main) {
            for (tmpBookmark in this@ReaderTelnetroFragment.bookmarkList) {
                if (tmpBookmark.id == bookmark.id) {
                    BookmarkRepository.removeById(bookmark.id)
                    val bookmarkData = bookmark.data

                    if (bookmarkData != null) {
                        val pageLocatorStr: String = TypeUtil.getStringFromObject(
                            bookmarkData["epub-telnetro-page"],
                            ""
                        )

                        if (pageLocatorStr.isNotEmpty()) {
                            val pageLocator = jacksonObjectMapper()
                                .readValue<SimpleLocatorData>(pageLocatorStr)
                            removeBookmarkFromAnnotationLayer(pageLocator)
                        }
                    }

                    break
                }
            }

            this@ReaderTelnetroFragment.bookmarkList =
                loadBookmarkList(this@ReaderTelnetroFragment.product)

            this@ReaderTelnetroFragment.updateBookmarkOnCurrentPage()
        }
    }

    /**
     * Keeps the add and remove buttons mutually exclusive: when the sticker shows, only remove is
     * offered. Nothing happens unless the host is a ReaderActivity whose top options fragment
     * exists.
     */
    override fun showBookmarkSticker(show: Boolean) {
        launch(Dispatchers.Main) {
            if (this@ReaderTelnetroFragment.activity is ReaderActivity) {
                val readerTopOptionsFragment =
                    (this@ReaderTelnetroFragment.activity as ReaderActivity).readerTopOptionsFragment

                if (readerTopOptionsFragment != null) {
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
    }

    /**
     * The sticker and currentBookmarkId come back only when the annotation layer reports a
     * bookmark annotation intersecting the visible range.
     */
    override fun updateBookmarkOnCurrentPage() {
        showBookmarkSticker(false)
        currentBookmarkId = 0
    }

    /**
     * Pushes the page count and the zero-based page index to the bottom bar. The chapter list
     * button appears only once chapterList has entries, which depends on fetchReaderNavigation
     * having succeeded.
     */
    private fun updateReaderOptionsPageInformation() {
        if (activity is ReaderActivity) {
            val readerBottomOptionsFragment =
                (activity as ReaderActivity).readerBottomOptionsFragment

            readerBottomOptionsFragment?.let {
                it.setTotalPages(totalNumberOfPages)
                it.setCurrentPageIndex(currentPageIndex)

                it.showSeekBarToChangeChapter()
                it.updatePageInformation()

                if (chapterList.isNotEmpty()) {
                    it.showChapterListButton(true)
                } else {
                    it.showChapterListButton(false)
                }
            }
        }
    }

    override fun showSeekBarToChangeBrightness() {
        launch(Dispatchers.Main) {
            showSeekBarToChangeBrightnessRequest()
        }
    }

    /**
     * Destroys any existing layer first, so calling it again rebuilds the layer from bookmarkList.
     * The multiply blend mode is passed as a layer style.
     */
    private fun createAnnotationLayers() {
        Logger.d("[ReaderTelnetroFragment : createAnnotationLayers]")

        if (annotationLayer != null) {
            readerView.destroyAnnotationLayer(annotationLayer!!)
        }

        val annotationLayer = readerView.createAnnotationLayer<String>()

        annotationLayer.options = (
            ReaderViewAnnotationLayerOptions(
                layerStyle = mapOf(
                    Pair("mix-blend-mode", "multiply")
                )
            )
        )

        annotationLayer.addOnAnnotationIntersectsVisibleRangeChangedListener(object :
            OnAnnotationIntersectsVisibleRangeChangedListener<String> {
            override fun onAnnotationIntersectsVisibleRangeChanged(
                annotation: ReaderViewAnnotation<String>
            ) {
                Logger.d(
                    "[ReaderTelnetroFragment : onAnnotationIntersectsVisibleRangeChanged] Bookmark: " + annotation.customData + " | Visible: " + annotation.intersectsVisibleRange
                )

                val intersectsVisibleRange = annotation.intersectsVisibleRange

                // Only annotations entering the visible range act here; leaving it does not hide
                // the sticker, which updateBookmarkOnCurrentPage handles.
                if (intersectsVisibleRange) {
                    showBookmarkSticker(true)

                    // customData holds the bookmark id as text, as set by
                    // addBookmarkToAnnotationLayer; a null value gives 0.
                    currentBookmarkId = annotation.customData?.toLong() ?: 0L
                }
            }
        })

        // Assigned before the loop because addBookmarkToAnnotationLayer reads this field and does
        // nothing while it is null.
        this.annotationLayer = annotationLayer

        // Bookmarks without a stored "epub-telnetro-page" locator are skipped, since there is
        // nothing to place.
        for (bookmark in bookmarkList) {
            val bookmarkData = bookmark.data

            if (bookmarkData != null) {
                val pageLocatorStr =
                    TypeUtil.getStringFromObject(
                        bookmarkData["epub-telnetro-page"], ""
                    )

                if (pageLocatorStr.isNotEmpty()) {
                    val pageLocator = jacksonObjectMapper().readValue<SimpleLocatorData>(pageLocatorStr)

                    // Removing first keeps one annotation per locator: when two bookmarks share a
                    // position, the one later in the list owns the annotation and its id.
                    removeBookmarkFromAnnotationLayer(pageLocator)
                    addBookmarkToAnnotationLayer(pageLocator, bookmark.id.toString())
                }
            }
        }
    }

    /**
     * Only the first annotation whose locator equals the given one is destroyed and dropped from
     * viewAnnotationList; when none matches, nothing happens.
     */
    fun removeBookmarkFromAnnotationLayer(locator: SimpleLocatorData) {
        Logger.d("[ReaderTelnetroFragment : removeBookmarkFromAnnotationLayer]")

        val annotation = viewAnnotationList.firstOrNull {
            it.locator == locator
        }

        annotation?.let {
            annotationLayer?.destroyAnnotation(it)
            viewAnnotationList.remove(it)

            Logger.d("[ReaderTelnetroFragment : removeBookmarkFromAnnotationLayer] Removed")
        }
    }

    /**
     * Does nothing when no layer exists or createAnnotation returns null for the locator;
     * otherwise the range gets a background colour style and the annotation is tracked for later
     * removal.
     */
    fun addBookmarkToAnnotationLayer(locator: SimpleLocatorData, customData: String) {
        Logger.d("[ReaderTelnetroFragment : addBookmarkToAnnotationLayer]")

        annotationLayer?.let {
            val annotation = it.createAnnotation(locator)

            if (annotation != null) {
                annotation.options = (
                    ReaderViewAnnotationOptions(
                        rangeStyle = mapOf(
                            Pair("background-color", "#e398cc")
                        )
                    )
                )

                annotation.customData = customData
                viewAnnotationList.add(annotation)

                Logger.d("[ReaderTelnetroFragment : addBookmarkToAnnotationLayer] Added")
            }
        }
    }

    /**
     * The flag check makes repeated calls harmless: only the first call after the slider was shown
     * animates and hides it.
     */
    override fun hideSeekBar() {
        Logger.d("[ReaderTelnetroFragment : hideSeekBar]")

        launch(Dispatchers.Main) {
            if (sbBrightness != null && isSeekBarVisible) {
                isSeekBarVisible = false
                sbBrightness?.startAnimation(
                    AnimationUtils.loadAnimation(
                        context,
                        R.anim.fade_out
                    )
                )
                sbBrightness?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Skipped in preview mode. The write is dispatched as a coroutine on the main dispatcher
     * rather than run inline, and a position with no selectors is not saved.
     */
    override fun savePause() {
        if (previewMode) {
            Logger.e("[ReaderTelnetroFragment : savePause] Cannot save Pause on preview mode.")
            return
        }

        Logger.d("[ReaderTelnetroFragment : savePause]")

        launch(Dispatchers.Main) {
            val readingPosition = readerView.readingPosition

            if (readingPosition != null && readingPosition.selectors.isNotEmpty()) {
                val locatorData = HashMap<String, String>()
                // The whole reading position is serialized, so loadPause can deserialize it
                // straight into a SimpleLocatorData.
                val readingPositionStr = jacksonObjectMapper().writeValueAsString(readingPosition)
                // "epub-page" keeps the page index for display. "epub-telnetro-page" holds the
                // JSON locator that loadPause and the bookmark code read back.
                locatorData["epub-page"] = currentPageIndex.toString()
                locatorData["epub-telnetro-page"] = readingPositionStr

                PauseRepository.add(
                    LocalPause(
                        0L,
                        0L,
                        product.catalogId,
                        product.catalogType,
                        0,
                        DateTime.getCurrentDateTime(),
                        CustomerHelper.getToken(),
                        false,
                        "ebook",
                        0L,
                        "not-set",
                        locatorData,
                        DateTime.getCurrentDateTime()
                    )
                )

                Logger.i("[ReaderTelnetroFragment : savePause] Pause salvo com sucesso")
            }
        }
    }

    /**
     * Persists the pause, the consumption events and the reader settings each time the fragment
     * pauses.
     */
    override fun onPause() {
        super.onPause()

        savePause()
        savePlayInfo()
        saveReaderSettings()
    }

    /**
     * Reached once, through checkLoadPause. resetConsumption is set first so the consumption range
     * restarts at the restored page. A pause counts as present when its id is above 0; a missing
     * or empty locator leaves the reader at the start.
     */
    private fun loadPause() {
        Logger.d("[ReaderTelnetroFragment : loadPause]")

        launch(Dispatchers.Main) {
            resetConsumption = true
            val savedPause = PauseRepository.findByCatalogId(product.catalogId)

            if (savedPause.id > 0) {
                val savedPauseData = savedPause.data

                val pageLocatorStr = TypeUtil.getStringFromObject(
                    savedPauseData["epub-telnetro-page"],
                    ""
                )

                if (pageLocatorStr.isNotEmpty()) {
                    val pageLocator = jacksonObjectMapper()
                        .readValue<SimpleLocatorData>(pageLocatorStr)
                    goToPageFromLocator(pageLocator)

                    Logger.i("[ReaderTelnetroFragment : loadPause] Pause carregado com sucesso")
                }
            } else {
                Logger.i("[ReaderTelnetroFragment : loadPause] Não existe pause")
            }
        }
    }

    private fun goToNext() {
        readerView.next()
    }

    private fun goToPrevious() {
        readerView.previous()
    }

    /**
     * Returns false at once; close runs later in the posted coroutine.
     */
    override fun onBackPressed(): Boolean {
        launch(Dispatchers.Main) {
            close()
        }

        return false
    }

    /**
     * chapterPos is the JSON locator that fetchReaderNavigation serialized for the chapter; an
     * empty value leaves the reader in place.
     */
    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        Logger.d("[ReaderTelnetroFragment : onReaderChooseChapterListDialogListenerClicked]")

        launch(Dispatchers.Main) {
            val mapper = jacksonObjectMapper()

            if (chapter.chapterPos.isNotEmpty()) {
                val locator = mapper.readValue<SimpleLocatorData>(chapter.chapterPos)

                savePlayInfo()

                resetConsumption = true
                goToPageFromLocator(locator)
            }
        }
    }

    /**
     * Inserts two events into EventRepository: "elapsed" with the current progress and a seconds
     * timestamp, and "consumption" with the start and end positions and a millisecond timestamp.
     * For example, reading from 12% to 30% gives start-position 12 and end-position 30. A fresh
     * UUID makes each consumption event distinct. Unlike savePause this runs inline, and preview
     * mode returns before anything is written.
     */
    private fun savePlayInfo() {
        Logger.d("[ReaderTelnetroFragment : savePlayInfo]")

        if (previewMode) {
            Logger.e("[ReaderTelnetroFragment : savePlayInfo] Cannot save consumption on preview mode.")

            return
        }

        val elapsed = HashMap<String, String>()
        elapsed["catalog-id"] = product.catalogId.toString()
        elapsed["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        elapsed["progress"] = currentProgress.toString()
        elapsed["token"] = CustomerHelper.getToken()
        elapsed["source"] = "android"

        val eventElapsed = Event(
            0L,
            "elapsed",
            elapsed,
            false,
            DateTime.getCurrentDateTime()
        )

        EventRepository.insert(eventElapsed)

        val consumption = HashMap<String, String>()

        consumption["token"] = CustomerHelper.getToken()
        consumption["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
        consumption["content-consumption-source-id"] = catalogItemSource.toString()
        consumption["source-id"] = product.catalogId.toString()
        consumption["source-chapter-id"] = "0"
        consumption["unique-id"] = UUID.randomUUID().toString()
        consumption["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
        consumption["start-position"] = consumptionStartPosition.toString()
        consumption["end-position"] = consumptionEndPosition.toString()
        consumption["total-size"] = consumptionTotalSize.toString()
        consumption["chapter-file"] = ""
        consumption["chapter-revision"] = "0"

        if (previewMode) {
            consumption["is-preview"] = "yes"
        } else {
            consumption["is-preview"] = "no"
        }

        val eventConsumption = Event(
            0L,
            "consumption",
            consumption,
            false,
            DateTime.getCurrentDateTime()
        )

        EventRepository.insert(eventConsumption)

        Logger.i("[ReaderTelnetroFragment : savePlayInfo] Play info adicionado com sucesso")
        Logger.d("[ReaderTelnetroFragment : savePlayInfo] Elapsed: $eventElapsed")
        // The customer token is kept out of the log
        Logger.d("[ReaderTelnetroFragment : savePlayInfo] Consumption: ${consumption.filterKeys { it != "token" }}")
    }

    /**
     * The label is one-based: index 0 shows "1".
     */
    override fun updateCurrentPage() {
        super.updateCurrentPage()

        Logger.d("[ReaderTelnetroFragment : updateCurrentPage]")

        tvCurrentPage?.text = (currentPageIndex + 1).toString()
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    /**
     * The three palettes are built afresh on each access from one theme index, with arguments in
     * the order accent, dark background, light background, dark text, light text.
     */
    private val normalPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accentColors[0],
            darkBackgroundColors[0],
            lightBackgroundColors[0],
            darkTextColors[0],
            lightTextColors[0]
        )

    private val sepiaPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accentColors[1],
            darkBackgroundColors[1],
            lightBackgroundColors[1],
            darkTextColors[1],
            lightTextColors[1]
        )

    private val darkPalette: PublicationStylePalette
        get() = PublicationStylePalette(
            accentColors[2],
            darkBackgroundColors[2],
            lightBackgroundColors[2],
            darkTextColors[2],
            lightTextColors[2]
        )

    /**
     * Must run before any readerView access, since it finds the view that the reader getters
     * dereference. It registers the selection, timeline, tap and reading-position listeners.
     */
    private fun initTelnetro(view: View) {
        Logger.d("[ReaderTelnetroFragment : initTelnetro]")

        telnetroReadingSystemView = view.findViewById(R.id.telnetroReadingSystemView)

        readerView.addOnSelectionChangedListener(selectionChangedListener())

        readerView.addOnPageProgressionTimelineEventListener(object :
            OnPageProgressionTimelineEventListener {
            // Progress of a recalculation is ignored; only the finished timeline is used.
            override fun onPageProgressionTimelineRecalculating(progress: Double) {}

            // Fires when the timeline has been rebuilt; together with the visible-range callback
            // it gates the one-time pause restore.
            override fun onPageProgressionTimelineRecalculated(pageProgressionTimeline: PageProgressionTimeline) {
                Logger.d("[ReaderTelnetroFragment : onPageProgressionTimelineRecalculated]")
                this@ReaderTelnetroFragment.pageProgressionTimeline = pageProgressionTimeline

                stepOnPageProgressionTimelineRecalculated = true

                updateTimelineData()

                checkLoadPause()
            }

            // Fires on every page turn or jump, so it is the usual path into updateTimelineData
            // and the consumption range.
            override fun onPageProgressionTimelineVisibleRangeChanged(pageProgressionTimeline: PageProgressionTimeline) {
                Logger.d("[ReaderTelnetroFragment : onPageProgressionTimelineVisibleRangeChanged]")
                this@ReaderTelnetroFragment.pageProgressionTimeline = pageProgressionTimeline

                stepOnPageProgressionTimelineVisibleRangeChanged = true

                updateTimelineData()

                checkLoadPause()
            }
        })

        readerView.addOnMouseEventListener(object : OnMouseEventListener {
            override fun onClick(event: MouseEngineEventData) {
                handleMouseEngineData(event)
            }
        })

        readerView.addOnReadingPositionChangedListener(readingPositionListener(this))
    }

    /**
     * Restores the pause only after both timeline callbacks have fired at least once and only
     * once: if the visible range changes first, nothing happens until the first recalculation, and
     * later events are ignored because loadedPause is already true.
     */
    private fun checkLoadPause() {
        if (stepOnPageProgressionTimelineRecalculated &&
            stepOnPageProgressionTimelineVisibleRangeChanged && !loadedPause
        ) {
            loadedPause = true
            loadPause()
        }
    }

    /**
     * Splits the screen width into 30% left, 40% centre and 30% right. With a width of 400 dp,
     * areaLeft is 120 and areaCenter 160, so a clientX up to 120 goes back, below 280 toggles the
     * options bars, and anything else goes forward.
     */
    private fun handleMouseEngineData(event: MouseEngineEventData) {
        Logger.d("[ReaderTelnetroFragment : handleMouseEngineData]")

        val dpWidth = UIUtil.getScreenWidthInDp()
        val areaLeft = (30 * dpWidth) / 100
        val areaCenter = (40 * dpWidth) / 100

        // Click on the left area
        if (event.clientX <= areaLeft) {
            goToPrevious()

            // Click on the center area
        } else if (event.clientX < areaLeft + areaCenter) {
            // Showing or hiding the bars also refreshes their page information and closes the
            // brightness slider if it is open.
            showReaderOptions(activity, !readerOptionsVisible, true)
            updateReaderOptionsPageInformation()

            if (isSeekBarVisible) {
                hideSeekBar()
            }

            // Click on the right area
        } else {
            goToNext()
        }
    }

    /**
     * Uses integer division before converting, so the result is a whole percentage: page index 0
     * of 3 gives 1 * 100 / 3 = 33.0, and index 4 of 10 gives 50.0. Values outside 0 to 100 are
     * clamped.
     */
    private val progress: Float
        get() {
            var progress = ((currentPageIndex + 1) * 100 / totalNumberOfPages).toFloat()

            if (progress > 100) {
                progress = 100F
            } else if (progress < 0) {
                progress = 0F
            }

            return progress
        }

    /**
     * Takes the page index from the end of the visible range, so with two pages visible the later
     * one counts. The label, bottom bar and bookmark sticker are refreshed after the numbers
     * change.
     */
    private fun updateTimelineData() {
        Logger.d("[ReaderTelnetroFragment : updateTimelineData]")

        if (pageProgressionTimeline != null) {
            currentPageIndex = pageProgressionTimeline!!.visibleTimelineRange.end.pageIndex
            totalNumberOfPages = pageProgressionTimeline!!.totalNumberOfPages

            currentProgress = progress

            Logger.d(
                "[ReaderTelnetroFragment : updateTimelineData] Before consumption data: $consumptionStartPosition of $consumptionEndPosition"
            )

            // After a jump both ends start at the new progress; later updates only move the end.
            // For example, a jump landing at 20% followed by reading to 35% gives start 20 and end
            // 35 at the next savePlayInfo.
            if (resetConsumption) {
                resetConsumption = false
                consumptionStartPosition = currentProgress.toInt()
                consumptionEndPosition = currentProgress.toInt()
            } else {
                consumptionEndPosition = currentProgress.toInt()
            }

            Logger.d(
                "[ReaderTelnetroFragment : updateTimelineData] New consumption data: $consumptionStartPosition of $consumptionEndPosition"
            )

            updateCurrentPage()
            updateReaderOptionsPageInformation()
            updateBookmarkOnCurrentPage()
        }
    }

    /**
     * Registers two renderers selected by media query: a flip-book in landscape and a stacked view
     * in portrait.
     */
    private fun setRenderers(publication: ReaderPublication) {
        Logger.d("[ReaderTelnetroFragment : setRenderers]")

        // Fixed-layout publications keep their page aspect ratio in both orientations; reflowable
        // ones may ignore it.
        val reflowable: Boolean =
            publication.getSourcePublication().defaultLayout == ContentDocumentLayout.REFLOWABLE

        readerView.addRenderer(
            Renderer.FlipBook(
                FlipBookRendererOptions(
                    ignoreAspectRatio = reflowable
                )
            ),
            "(orientation: landscape)"
        )

        readerView.addRenderer(
            Renderer.Stack(
                StackRendererOptions(
                    ignoreAspectRatio = reflowable
                )
            ),
            "(orientation: portrait)"
        )
    }

    /**
     * A null format loads nothing. Both formats share session options built from the catalog id
     * and the customer token, and both route success to onPublicationLoaded and failure to
     * onPublicationLoadError.
     */
    private fun loadPublication(dataSource: RandomAccessDataSource, fileFormat: ReaderFileFormat?) {
        Logger.d("[ReaderTelnetroFragment : loadPublication]")

        if (fileFormat != null) {
            val sessionOptions = ReadingSessionOptions(
                product.catalogId.toString(),
                CustomerHelper.getToken()
            )

            // EPUB loads register the Brisatia decryption; PDF loads do not pass any encryption
            // methods.
            val encryptionMethods: MutableList<BrisatiaEncryptionMethod> = ArrayList()
            encryptionMethods.add(BrisatiaEncryptionMethod())

            when (fileFormat) {
                ReaderFileFormat.EPUB -> readingSystemEngine.loadPublication(
                    PublicationLoadConfiguration.Epub(
                        publicationDataSource = dataSource,
                        readerPublicationOptions = EpubReaderPublicationOptions(),
                        encryptionMethods = encryptionMethods,
                        readingSessionOptions = sessionOptions
                    ),
                    { publication: EpubReaderPublication -> onPublicationLoaded(publication) },
                    { onPublicationLoadError("Error when load publication (EPUB)") }
                )

                ReaderFileFormat.PDF -> readingSystemEngine.loadPublication(
                    PublicationLoadConfiguration.Pdf(
                        publicationDataSource = dataSource,
                        readerPublicationOptions = PdfReaderPublicationOptions(),
                        readingSessionOptions = sessionOptions
                    ),
                    { publication: PdfReaderPublication -> onPublicationLoaded(publication) },
                    { onPublicationLoadError("Error when load publication (PDF)") }
                )
            }
        }
    }

    /**
     * Renderers are set before the spine is assigned. resetConsumption is raised before goToStart
     * so the first timeline update opens the range at the start, and readerPublication must be
     * assigned before fetchReaderNavigation, which does nothing while it is null.
     */
    private fun onPublicationLoaded(publication: ReaderPublication) {
        Logger.d("[ReaderTelnetroFragment : onPublicationLoaded]")

        setRenderers(publication)

        readerView.readerDocuments = publication.getSpine()

        resetConsumption = true
        readerView.goToStart()
        readerPublication = publication

        fetchReaderNavigation()
    }

    /**
     * Failures are only logged; the reader stays without a publication.
     */
    private fun onPublicationLoadError(errorMessage: String?) {
        Logger.e("[ReaderTelnetroFragment : onPublicationLoadError] Error while load publication: $errorMessage")
    }

    /**
     * Replaces chapterList with a fresh list when the navigation arrives, so a failed fetch keeps
     * the previous list.
     */
    private fun fetchReaderNavigation() {
        Logger.d("[ReaderTelnetroFragment : fetchReaderNavigation]")

        if (readerPublication != null) {
            readerPublication!!.fetchPublicationNavigation({ publicationNavigationData ->
                chapterList = ArrayList()

                // Only the direct children of each navigation collection become chapters; deeper
                // levels are not walked. Each chapter keeps the text, the item id and the locator
                // as JSON.
                for (item in publicationNavigationData.navigationCollections) {
                    val collection = item as ReaderPublicationNavigationCollectionData
                    val children = collection.children

                    for (children2 in children) {
                        val locator = jacksonObjectMapper().writeValueAsString(children2.locator)

                        val chapter =
                            EbookChapter(children2.textContent, children2.id, locator)

                        chapterList.add(chapter)
                    }
                }
            }, fetchReaderNavigationFailure())
        }
    }

    /**
     * Does nothing before the first timeline exists; a null locator from the lookup leaves the
     * reader where it is.
     */
    private fun goToPageFromIndex(pageIndex: Int) {
        pageProgressionTimeline?.fetchLocatorFromPageIndex(pageIndex, { locator ->
            if (locator != null) readerView.goTo(locator)
        }, goToPageFromIndexFailure())
    }

    private fun goToPageFromLocator(locator: SimpleLocatorData) {
        readerView.goTo(locator)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_epub_telnetro
    }

    override fun getScreenNameForAnalytics(): String {
        return "Reader - EPub"
    }

    /**
     * On confirm, saves the current position as a bookmark, shows the sticker, adds the bookmark
     * to bookmarkList and places its annotation. A position with no selectors saves nothing;
     * declining does nothing.
     */
    private fun showAddBookmarkDialog() {
        UIUtil.showDoubleChoiceAlert(
            this.context, Kite.string.get(R.string.dialog_message_add_bookmark),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                val currentPosition = this.readerView.readingPosition

                if (currentPosition != null && currentPosition.selectors.isNotEmpty()) {
                    val bookmarkData = HashMap<String, String>()

                    val mapper = jacksonObjectMapper()
                    // The locator is stored as JSON under "epub-telnetro-page"; the remove dialog
                    // reads that same key back.
                    val result = mapper.writeValueAsString(currentPosition)

                    // store data list
                    bookmarkData["epub-page"] = "${this@ReaderTelnetroFragment.currentPageIndex}"
                    bookmarkData["epub-telnetro-page"] = result
                    bookmarkData["epub-chapter-name"] = currentChapterName

                    // store new bookmark
                    val newBookmarkId = BookmarkRepository.insert(
                        LocalBookmark(
                            0L,
                            0L,
                            this@ReaderTelnetroFragment.product.catalogId,
                            this@ReaderTelnetroFragment.product.catalogType,
                            0,
                            0L,
                            DateTime.getCurrentDateTime(),
                            CustomerHelper.getToken(),
                            "",
                            0,
                            false,
                            false,
                            "ebook",
                            bookmarkData,
                            DateTime.getCurrentDateTime(),
                            DateTime.getCurrentDateTime()
                        )
                    )

                    // create sticker
                    val bookmark = BookmarkRepository.findById(newBookmarkId)
                    // The new bookmark is read back from the repository so its stored id can be
                    // used as the annotation's customData.
                    this@ReaderTelnetroFragment.showBookmarkSticker(true)

                    if (this@ReaderTelnetroFragment.bookmarkList == null) {
                        this@ReaderTelnetroFragment.bookmarkList = ArrayList()
                    }

                    this@ReaderTelnetroFragment.bookmarkList?.add(bookmark)

                    // insert bookmark annotation
                    val readValue = mapper.readValue<SimpleLocatorData>(result)

                    // remove before add
                    this@ReaderTelnetroFragment.removeBookmarkFromAnnotationLayer(readValue)

                    // add
                    this@ReaderTelnetroFragment.addBookmarkToAnnotationLayer(readValue, bookmark.id.toString())

                    Logger.i("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
                }
            },
            {
                // nothing
            }
        )
    }

    /**
     * On confirm, deletes the bookmark whose id equals currentBookmarkId, removing its annotation
     * first when it has a locator, then reloads the list and resets the sticker. When no bookmark
     * has that id, nothing is removed or reloaded.
     */
    private fun showRemoveBookmarkDialog() {
        UIUtil.showDoubleChoiceAlert(
            this.context, Kite.string.get(R.string.dialog_message_remove_bookmark_from_page),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                if (this@ReaderTelnetroFragment.bookmarkList == null) {
                    this@ReaderTelnetroFragment.bookmarkList = ArrayList()
                }

                for (bookmark in this@ReaderTelnetroFragment.bookmarkList!!) {
                    if (bookmark.id == this@ReaderTelnetroFragment.currentBookmarkId) {
                        bookmark.apply {
                            if (this.data != null) {
                                val telnetroBookmarkData = TypeUtil.getStringFromObject(
                                    this.data!!.get("epub-telnetro-page"),
                                    ""
                                )

                                if (telnetroBookmarkData.length > 0) {
                                    // read bookmark annotation position
                                    val mapper = jacksonObjectMapper()
                                    val readValue = mapper.readValue<SimpleLocatorData>(
                                        telnetroBookmarkData
                                    )

                                    // remove annotation
                                    removeBookmarkFromAnnotationLayer(readValue)
                                }
                            }
                        }

                        // remove from database
                        BookmarkRepository.removeById(bookmark.id)

                        // refresh list
                        this@ReaderTelnetroFragment.bookmarkList = this@ReaderTelnetroFragment.loadBookmarkList(
                            this@ReaderTelnetroFragment.product
                        )
                        this@ReaderTelnetroFragment.updateBookmarkOnCurrentPage()
                        break
                    }
                }
            },
            {
                // nothing
            }
        )
    }

    // ******** CONTROLE DE BRILHO **********//
    private fun showSeekBarToChangeBrightnessRequest() {
        // Monitora o brilho da tela e ativa o slide: seekBarToChangeBrightness
        val sbBrightness = sbBrightness
        // Shows the slider with a fade-in and sets its position from the stored brightness. A new
        // change listener is attached each time, replacing the previous one.
        sbBrightness?.let{
            it.visibility = View.VISIBLE
            isSeekBarVisible = true
            it.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_in))

            // Adiciona o valor gravado nas configurações; sem brilho gravado, usa 100.
            var prgrss = (Application.instance.appData.readerSettings!!.brightness * 100).toInt()
            // A stored brightness of 0.45 sets the slider to 45; without a stored value the slider
            // starts at 100.
            if (Application.instance.appData.readerSettings!!.hasSetBrightness()) {
                it.progress = prgrss
            } else {
                it.progress = 100
            }

            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                // Recebe o valor selecionado pelo usuário
                var progress = it.progress

                // Chamado quando o usuário termina de selecionar o valor do brilho
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Converts the slider value back to a window brightness, for example 45 to
                    // 0.45, and assigns the attributes back to the window so the change applies.
                    // The value is saved in the reader settings, marked as set, and the slider is
                    // hidden.
                    val window = activity!!.window
                    val params = window.attributes
                    val brightness = progress / 100f
                    params.screenBrightness = brightness
                    activity?.window?.attributes = params
                    Application.instance.appData.readerSettings?.brightness = brightness
                    Application.instance.appData.readerSettings?.setHasSetBrightness(true)
                    seekBar.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_out))
                    seekBar.visibility = View.GONE
                    isSeekBarVisible = false
                }
                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    progress = progresValue
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }
            })
        }

    }

    /**
     * On each position change the chapter name is cleared, then filled asynchronously from the
     * navigation items in range. Nothing is looked up while no publication or no position is
     * available.
     */
    private fun readingPositionListener(fragment: ReaderTelnetroFragment): OnReadingPositionChangedListener =
        object : OnReadingPositionChangedListener {

            override fun onReadingPositionChanged(readingPosition: SimpleLocatorData?) {
                // set empty as default
                fragment.currentChapterName = ""

                fragment.readerPublication?.apply {
                    readingPosition?.let { rp ->
                        val options = FetchNavigationItemReferencesOptions(
                            null,
                            true
                        )
                        this.getContentLocation(rp).fetchNavigationItemReferences(options, { data ->
                            data.itemsInRange.forEach { position ->
                                position.apply {
                                    // Only table-of-contents items are matched against
                                    // chapterList.
                                    if (collectionType == NavigationCollectionType.TOC) {
                                        fragment.chapterList.forEach { c ->
                                            c.apply {
                                                // Compares each item's navigationItemId with each
                                                // chapter's chapterIndex; when several match, the
                                                // last one checked wins.
                                                if (navigationItemId == chapterIndex) {
                                                    fragment.currentChapterName = name
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            Logger.d("[ReaderTelnetroFragment : onReadingPositionChanged] Current chapter name: ${fragment.currentChapterName}")
                        }, { error ->
                            Logger.e("[ReaderTelnetroFragment : onReadingPositionChanged] Error: ${error.message}")
                        })
                    }
                }
            }
        }

    /**
     * Navigation failures are only logged; the chapter list is left as it was.
     */
    private fun fetchReaderNavigationFailure(): (TelnetroException) -> Unit = { error ->
        Logger.e("[ReaderTelnetroFragment : fetchReaderNavigation] Error: ${error.message}")
    }

    /**
     * A page that cannot be located is only logged; the reader stays where it is.
     */
    private fun goToPageFromIndexFailure(): (TelnetroException) -> Unit = { error ->
        Logger.e("[ReaderTelnetroFragment : goToPageFromIndex] Error: ${error.message}")
    }

    /**
     * Text selections are not acted on; they are only logged.
     */
    private fun selectionChangedListener(): OnSelectionChangedListener = OnSelectionChangedListener {
        Logger.d("[ReaderTelnetroFragment : onSelectionChanged]")
    }
}
