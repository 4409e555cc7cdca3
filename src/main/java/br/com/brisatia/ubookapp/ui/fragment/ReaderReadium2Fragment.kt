/*
 * Opens a downloaded EPUB with the Readium navigator inside this fragment and keeps the reading
 * place, bookmarks, theme, font size, screen brightness and consumption events in step with what
 * is on screen. createAll builds an asset retriever and a publication opener that carries a
 * content protection made from the reader's DRM key, then opens the file on the IO dispatcher.
 * loadPauseAndPublication picks a start locator from the stored pause or the bookmark argument,
 * and loadPublication then adds the navigator fragment and builds the flattened chapter links.
 * Each page change goes through onPageChanged to updateTimelineData, which saves the pause and
 * refreshes the page label, option bar and bookmark sticker, and restarts a 3-second timer that
 * records consumption events. The navigator fields are lateinit and set only in loadPublication;
 * savePause, loadPause, updateTheme and updateFontSize check isInitialized before they use them.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.commitNow
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.app.security.UBReadiumContentProtection
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.onEach
import org.json.JSONObject
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.epub.EpubDefaults
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.util.DirectionalNavigationAdapter
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.toUrl
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import androidx.fragment.app.FragmentManager
import com.brisatia.domain.Event
import com.brisatia.repository.EventRepository
import java.util.UUID
import kotlinx.coroutines.Job

/**
 * The fragment implements the option-bar, dialog and navigator listener interfaces itself, so
 * their callbacks arrive here; loadPublication passes it to the navigator as both the listener and
 * the pagination listener.
 */
class ReaderReadium2Fragment : ReaderBaseFragment(), CoroutineScope, ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener, ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener, ReaderBookmarkListDialog.ReaderBookmarkListDialogListener, ReaderChapterListDialog.ReaderChapterListDialogListener, ReaderSettingsDialog.ReaderSettingsDialogListener, EpubNavigatorFragment.Listener, EpubNavigatorFragment.PaginationListener {

    lateinit var publicationPath: String
    lateinit var publicationFileName: String
    lateinit var publicationIdentifier: String
    /**
     * Set from positions.size on every page change and used as the divisor in getProgress.
     */
    private var totalNumberOfPages: Int = 0
    lateinit var publication: Publication
    private lateinit var assetRetriever: AssetRetriever
    private lateinit var publicationOpener: PublicationOpener
    /**
     * Holds locations.position of the last page change, or 0 when the locator has none; bookmarks
     * and pauses store this value minus one under "epub-page".
     */
    private var currentPageIndex: Int = 0
    /**
     * Percentage from 0 to 100 produced by getProgress and sent as "progress" in the elapsed
     * event.
     */
    private var currentProgress: Float = 0f
    /**
     * Href of the resource on screen; bookmarks match the current page only when their "epub-href"
     * equals this string exactly.
     */
    private var currentHREF = ""
    internal var isSeekBarVisible = false
    private var sbBrightness: SeekBar? = null
    /**
     * Depth and link pairs, flattened depth-first, with depth 0 for top-level entries.
     */
    private var tableOfContents: List<Pair<Int, Link>>? = null
    private var readingOrder: List<Pair<Int, Link>>? = null
    private var tvCurrentPage: TextView? = null
    private var userHasPausedBefore = false
    private var consumptionRunnable: Runnable? = null
    private var title: String? = null

    /**
     * Entry i of this list and of textColors together form the colours of theme i + 1; the default
     * pair is the third theme until a saved theme is applied.
     */
    private val backgroundsColors = mutableListOf("#ffffff", "#F9F0D8", "#000000")
    private val textColors = mutableListOf("#000000", "#56472F", "#AAAAAA")
    private var activeTheme = Pair(backgroundsColors[2], textColors[2])
    /**
     * The font-size setting divided by 10, as passed to EpubPreferences.fontSize.
     */
    private var activeFontSize: Double = 1.0

    private lateinit var navigatorFactory: EpubNavigatorFactory
    private lateinit var initialPreferences: EpubPreferences
    /**
     * Start location for the navigator, taken from the stored pause or the bookmark argument; null
     * lets the navigator open at its own default.
     */
    private var initialLocator: Locator? = null
    private lateinit var navigatorFragment: EpubNavigatorFragment
    private lateinit var navigator: Navigator
    /**
     * Built in loadPublication from each tableOfContents entry followed by that entry's
     * childrenOf; chapter jumps and bookmark fallbacks match hrefs against it.
     */
    private val flatLinks: MutableList<Pair<Int, Link>> = mutableListOf<Pair<Int, Link>>()
    private var initialBookmark: LocalBookmark? = null
    private var initialized = true

    private val httpClient = DefaultHttpClient()
    /**
     * Every position of the publication, filled by publication.positions() in loadPublication; its
     * size serves as the total page count.
     */
    private var positions: List<Locator> = emptyList()
    /**
     * Bound to the main looper, so the delayed consumption runnable runs on the main thread.
     */
    private val consumptionHandler = Handler(Looper.getMainLooper())

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_reader_epub
    }

    override fun getScreenNameForAnalytics(): String {
        return "Reader - EPub"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // When state is restored, the child fragment manager recreates the previously added
            // navigator fragment before any publication is open; the dummy factory lets that
            // happen, and it has to be set before super.onCreate, where restoration takes place.
            childFragmentManager.fragmentFactory = EpubNavigatorFragment.createDummyFactory()
        }
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Below API level 35 the activity is switched to full screen; on 35 and above this step is
        // skipped.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            UIUtil.setActivityAsFullScreen(activity)
        }

        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)
        clearCurrentPage()
        showBookmarkSticker(false)

        // The path depends on both the catalog id and previewMode, so a preview and a full
        // download resolve to different files.
        publicationPath = EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode)
        publicationFileName = FileHelper.getFilename(publicationPath)

        // The same HTTP client is shared by the asset retriever and the parser built from it.
        assetRetriever = AssetRetriever(requireContext().contentResolver, httpClient)
        val parser = DefaultPublicationParser(requireContext(), httpClient, assetRetriever, null)

        val drmKey = Application.getInstance().readerData.drmKey
        val contentProtections = listOf(UBReadiumContentProtection(drmKey))
        // The opener consults the listed content protections while opening an asset, so protected
        // resources are read through the one built from the DRM key.
        publicationOpener = PublicationOpener(parser, contentProtections)

        // loadPause moves the navigator only if it is already initialized, which is not the case
        // until loadPublication has run; initialBrightness applies any saved brightness to the
        // window.
        launch(Dispatchers.Main) {
            loadPause()
            initialBrightness()
        }

        // Opening runs off the main thread: retrieve the asset, open it as a publication, then
        // switch to Main for navigator setup; each failure branch closes the reader, and a failed
        // open also finishes the activity.
        launch(Dispatchers.IO) {
            try {
                val file = File(publicationPath)
                val url = file.toUrl()

                val assetResult = assetRetriever.retrieve(url)
                when (assetResult) {
                    is Try.Success -> {
                        val asset = assetResult.value

                        val publicationResult = publicationOpener.open(asset, allowUserInteraction = false)
                        when (publicationResult) {
                            is Try.Success -> {
                                publication = publicationResult.value

                                // A restricted publication is only logged and no navigator is
                                // added for it.
                                if (publication.isRestricted) {
                                    if (publication.protectionError != null) {
                                        Logger.e("[ReaderReadium2Fragment : loadPublication] Publication is restricted")
                                    }
                                } else {
                                    // The stored pause is read on the IO dispatcher before
                                    // switching to Main, so loadPauseAndPublication never queries
                                    // storage on the main thread.
                                    val pauseFound = PauseRepository.findByCatalogId(product.catalogId)
                                    withContext(Dispatchers.Main) {
                                        // The IO coroutine's own scope is passed in, so the
                                        // bookmark-loading job started there becomes a child of
                                        // this coroutine.
                                        loadPauseAndPublication(pauseFound, this)
                                    }
                                }
                            }
                            is Try.Failure -> {
                                Logger.e("[ReaderReadium2Fragment : loadPublication] Failed to access or parse the publication")
                                withContext(Dispatchers.Main) {
                                    close()
                                }
                                withContext(Dispatchers.Main) {
                                    activity?.finish()
                                }
                            }
                        }
                    }
                    is Try.Failure -> {
                        Logger.e("[ReaderReadium2Fragment : loadPublication] Failed to retrieve the Asset")
                        withContext(Dispatchers.Main) {
                            close()
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("[ReaderReadium2Fragment : loadPublication] Exception during publication loading: ${e.message}")
                withContext(Dispatchers.Main) {
                    close()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The coroutine may run after the fragment is detached, so it stops when isAdded is false;
        // otherwise the option bars start hidden, without animation.
        launch(Dispatchers.Main) {
            if (!isAdded) {
                return@launch
            }

            showReaderOptions(context, false, animated = false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Stores the current locator as a pause, then reapplies the stored pause's locator to the
        // navigator; both steps return early or skip the move while the navigator is not yet set.
        savePause()
        loadPause()
        initialized = true
    }

    /**
     * The navigator's own pageIndex and totalPages are only logged; the locator's position and the
     * size of positions drive the state, e.g. position 37 of 250 positions calls
     * updateTimelineData(37, 250, href).
     */
    override fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {
        Logger.d("[ReaderReadium2Fragment : onPageChanged] pageIndex=$pageIndex, totalPages=$totalPages")
        val newHref = locator.href.toString()
        // A locator without a position becomes 0, which updateCurrentPage shows as no page number.
        val newPositionIndex = locator.locations.position ?: 0
        updateTimelineData(newPositionIndex, positions.size, newHref)
        // Restarting the timer means only a page that stays on screen for 3 seconds leads to
        // savePlayInfo.
        restartConsumptionTimer(newPositionIndex, newHref)
    }

    /**
     * After a resource loads, the saved theme is applied again and the bookmark sticker is
     * rechecked for the new page.
     */
    override fun onPageLoaded() {
        Logger.d("[ReaderReadium2Fragment : onPageLoaded]")

        launch(Dispatchers.Main) {
            Application.getInstance().appData.readerSettings?.theme?.let {
                updateTheme(it)
            }

            updateBookmarkOnCurrentPage()
        }
    }

    /**
     * Cancels any pending runnable before posting a new one, so turning three pages within 3000 ms
     * each records consumption only for the last of them.
     */
    private fun restartConsumptionTimer(newPageIndex: Int, newHREF: String) {
        stopConsumptionTimer()

        currentHREF = newHREF
        currentPageIndex = newPageIndex

        consumptionRunnable = Runnable {
            savePlayInfo()
        }

        consumptionHandler.postDelayed(consumptionRunnable!!, 3000)
    }

    /**
     * Called from onPause and onDestroyView so no consumption event is recorded after the reader
     * leaves the screen.
     */
    private fun stopConsumptionTimer() {
        consumptionRunnable?.let {
            consumptionHandler.removeCallbacks(it)
        }
        consumptionRunnable = null
    }

    /**
     * Runs entirely on Main because it commits a fragment transaction and touches views;
     * preferences must exist before createFragmentFactory reads them, and that factory must be
     * installed before commitNow so the manager builds EpubNavigatorFragment through it.
     */
    private suspend fun loadPublication() {
        withContext(Dispatchers.Main) {
            Application.getInstance().appData.readerSettings?.theme?.let { setActiveTheme(it) }
            // updateFontSize also rebuilds initialPreferences, and when no theme is saved
            // setActiveTheme is skipped, so this call is what initializes initialPreferences in
            // that case.
            updateFontSize(Application.getInstance().appData.readerSettings!!.getFontSizeByEngine())

            // Line height 1.4 is the navigator default used wherever the submitted preferences do
            // not set one.
            val defaults = EpubDefaults(
                lineHeight = 1.4
            )

            val config = EpubNavigatorFactory.Configuration(defaults = defaults)
            navigatorFactory = EpubNavigatorFactory(publication, configuration = config)

            // The factory takes initialLocator and initialPreferences as they are at this moment.
            childFragmentManager.fragmentFactory = navigatorFactory.createFragmentFactory(
                initialLocator = initialLocator,
                initialPreferences = initialPreferences,
                listener = this@ReaderReadium2Fragment,
                paginationListener = this@ReaderReadium2Fragment
            )

            // commitNow attaches the navigator fragment synchronously, which lets
            // findFragmentByTag find it on the next step.
            childFragmentManager.commitNow {
                add(
                    R.id.fragment_reader_container,
                    EpubNavigatorFragment::class.java,
                    Bundle(),
                    "EpubNavigatorFragment"
                )
            }

            val fragment = childFragmentManager.findFragmentByTag("EpubNavigatorFragment")

            if (fragment == null) {
                Logger.e("[ReaderReadium2Fragment : loadPublication] Navigator fragment not found after creation")
                return@withContext
            }

            navigator = fragment as Navigator
            navigatorFragment = navigator as EpubNavigatorFragment

            val navigatable = navigatorFragment as OverflowableNavigator
            // The directional adapter turns edge taps and arrow keys into animated page turns;
            // listeners are tried in the order they were added.
            navigatorFragment.addInputListener(
                DirectionalNavigationAdapter(
                    navigator = navigatable,
                    animatedTransition = true
                )
            )

            // Taps the directional adapter does not consume, such as those in the middle of the
            // page, reach this listener; returning true marks the tap as handled after toggling
            // the option bars.
            navigatorFragment.addInputListener(object : InputListener {
                override fun onTap(event: TapEvent): Boolean {
                    toggleActionBar()
                    return true
                }
            })

            // tableOfContents must be built before getChapterListFromTableOfContent, which reads
            // it, and before flatLinks is filled below.
            tableOfContents = getTableOfContents()
            readingOrder = getReadingOrder()
            chapterList = getChapterListFromTableOfContent()
            // Computes every position of the publication; its size becomes the page total in
            // onPageChanged.
            positions = publication.positions()

            if (initialLocator == null) {
                initialLocator = positions[0]
            }

            // The identifier falls back to the title and then to an empty string.
            publicationIdentifier = publication.metadata.identifier ?: publication.metadata.title ?: ""

            tableOfContents?.forEach { toc ->
                val tocChildren = toc.childrenOf()
                flatLinks.add(toc)
                flatLinks.addAll(tocChildren)
            }

            sbBrightness = view?.findViewById(R.id.sbBrightness)

            // Both the track and the thumb of the brightness bar are tinted white, with SRC_ATOP
            // and SRC_IN respectively.
            sbBrightness?.progressDrawable?.colorFilter = PorterDuffColorFilter( Kite.color.get(R.color.white), PorterDuff.Mode.SRC_ATOP)
            sbBrightness?.thumb?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_IN)

            // Bookmarks are loaded here on Main, and loaded again by the IO job that
            // loadPauseAndPublication starts afterwards.
            bookmarkList = loadBookmarkList(product)
        }
    }

    /**
     * Maps the enum to a background and text colour pair and rebuilds initialPreferences; the new
     * preferences reach the navigator only through the submitPreferences calls elsewhere.
     */
    private fun setActiveTheme(theme: ReaderThemeEnum) {
        when (theme) {
            ReaderThemeEnum.THEME_1 -> {
                activeTheme = Pair(backgroundsColors[0], textColors[0])
            }
            ReaderThemeEnum.THEME_2 -> {
                activeTheme = Pair(backgroundsColors[1], textColors[1])
            }
            ReaderThemeEnum.THEME_3 -> {
                activeTheme = Pair(backgroundsColors[2], textColors[2])
            }
        }

        setInitialPreferences()
    }

    private fun setInitialPreferences() {
        // The platform parses the hex string into an ARGB int, which is then wrapped in Readium's
        // preferences Color type.
        val bg = org.readium.r2.navigator.preferences.Color(Color.parseColor(activeTheme.first))
        val text = org.readium.r2.navigator.preferences.Color(Color.parseColor(activeTheme.second))

        // Only background colour, font size and text colour are set, so every other preference
        // keeps the navigator's value.
        initialPreferences = EpubPreferences(
            backgroundColor = bg,
            fontSize = activeFontSize,
            textColor = text
        )
    }

    /**
     * Works in integer arithmetic before converting: with currentPageIndex 37 and
     * totalNumberOfPages 250, 100 * 38 / 250 = 15 (15.2 truncated), giving 15.0; position 250 of
     * 250 gives 25100 / 250 = 100, and results are clamped to the 0 to 100 range.
     */
    private fun getProgress(): Float {
        val currentProgress: Float = (100 * (currentPageIndex + 1) / totalNumberOfPages).toFloat()
        if(currentProgress > 100F) {
            return 100F
        }
        if(currentProgress < 0F) {
            return 0F
        }
        return currentProgress
    }

    /**
     * The new href, index and total are stored first because every call after them reads those
     * fields.
     */
    private fun updateTimelineData(newPageIndex: Int, newTotalPages: Int, newHREF: String) {
        Logger.d("[ReaderReadium2Fragment : updateTimelineData] newPageIndex=$newPageIndex, newTotalPages=$newTotalPages, newHREF=$newHREF")

        currentHREF = newHREF
        currentPageIndex = newPageIndex
        totalNumberOfPages = newTotalPages
        currentProgress = getProgress()

        Logger.d("[ReaderReadium2Fragment : updateTimelineData] Updated currentPageIndex=$currentPageIndex, totalNumberOfPages=$totalNumberOfPages, currentProgress=$currentProgress")

        updateBookmarkOnCurrentPage()
        // A pause is written, locally and remotely, on every page change.
        savePause()
        updateReaderOptionsPageInformation()
        updateCurrentPage()

        // The saved theme is submitted again after each page change.
        Application.getInstance().appData.readerSettings?.theme?.let {
            updateTheme(it)
        }

        Logger.d("[ReaderReadium2Fragment : updateTimelineData] Before consumption data: $consumptionStartPosition of $consumptionEndPosition")

        // Start and end are both the current page, so one consumption event covers one page;
        // sendPlayInfo adds 1 to the end, making page 37 report 37 to 38.
        consumptionStartPosition = currentPageIndex
        consumptionEndPosition = currentPageIndex
        consumptionTotalSize = totalNumberOfPages

        Logger.d("[ReaderReadium2Fragment : updateTimelineData] New consumption data: $consumptionStartPosition of $consumptionEndPosition")
    }

    /**
     * A missing product finishes the activity and returns before previewMode and the bookmark are
     * read; the literal "product" key is the same string as EXTRA_PARAM_PRODUCT.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        val productArg = arguments.parcelable<Product>("product")
        if (productArg == null) {
            Logger.e("[ReaderReadium2Fragment : onGetArguments] Product argument is null, finishing activity")
            activity?.finish()
            return
        }
        product = productArg

        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
        // The bookmark argument is used once by loadPauseAndPublication and then cleared.
        initialBookmark = arguments.parcelable<LocalBookmark>(EXTRA_PARAM_BOOKMARK)
    }

    override fun onReaderTopOptionsBtCloseClick() {
        launch(Dispatchers.Main) {
            userHasPausedBefore = false
            close()
        }
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        launch(Dispatchers.Main) {
            showSettingDialog(this@ReaderReadium2Fragment, product.engine)
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        launch(Dispatchers.Main) {
            Utils.share(context, product)
        }
    }

    /**
     * The yes choice shows a progress dialog and saves on the IO dispatcher; saveBookmark hides
     * the dialog when it finishes.
     */
    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick]")
        UIUtil.showDoubleChoiceAlert(
            context,
            Kite.string.get(R.string.dialog_message_add_bookmark),
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(context)
                launch(Dispatchers.IO) {saveBookmark()}
            })
    }

    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick]")
        UIUtil.showDoubleChoiceAlert(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_message_remove_bookmark_from_page),
            Kite.string.get(R.string.dialog_yes_button),
            Kite.string.get(R.string.dialog_no_button),
            {
                UIUtil.showProgressDialog(context)
                // deleteBookmark hides the progress dialog through refreshBookmarkList once it has
                // reloaded the list.
                launch(Dispatchers.IO) {
                    deleteBookmark()
                }
            })
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        showSeekBarToChangeBrightness()
    }

    /**
     * The list is reloaded on IO so the dialog opens with current data, then shown on Main.
     */
    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        launch(Dispatchers.IO) {
            bookmarkList = loadBookmarkList(product)
            withContext(Dispatchers.Main) { showBookmarkListDialog(this@ReaderReadium2Fragment) }
        }
    }

    /**
     * Exactly one of the add and remove buttons is visible afterwards; nothing changes when the
     * activity is not a ReaderActivity or has no top options fragment.
     */
    override fun showBookmarkSticker(show: Boolean) {
        launch(Dispatchers.Main) {
        val activity = activity
            if(activity is ReaderActivity) {
                val topOptionsFragment = activity.readerTopOptionsFragment
                if (topOptionsFragment != null) {
                    if(show) {
                        topOptionsFragment.showBtAddBookmark(false)
                        topOptionsFragment.showBtRemoveBookmark(true)
                    } else {
                        topOptionsFragment.showBtAddBookmark(true)
                        topOptionsFragment.showBtRemoveBookmark(false)
                    }
                }
            }
        }
    }

    /**
     * If the bookmark cannot be turned into a locator, the navigator stays where it is.
     */
    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark]")
        launch(Dispatchers.Main) {
            getLocatorFromBookmark(bookmark)?.let {
                navigator.go(it)
                initialized = true
                Logger.i("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark] Bookmark carregado com sucesso")
            }
        }
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        launch(Dispatchers.Main) {showChapterListDialog(this@ReaderReadium2Fragment)}
    }

    /**
     * Tries the stored "locator" JSON first, and a parse failure just falls through; otherwise it
     * matches "epub-href" exactly against flatLinks, where a later match replaces an earlier one.
     * Data that is null or has neither key gives null.
     */
    private fun getLocatorFromBookmark(bookmark: LocalBookmark): Locator? {
        Logger.d("[ReaderReadium2Fragment : getLocatorFromBookmark]")

        var locator: Locator? = null
        if (bookmark.data != null && (bookmark.data!!.containsKey("locator") || bookmark.data!!.containsKey("epub-href"))) {
            try {
                val locatorJson = TypeUtil.getStringFromObject(bookmark.data!!["locator"], "")
                if (locatorJson.isNotEmpty()) {
                    locator = Locator.fromJSON(JSONObject(locatorJson))
                }
            } catch (e: Exception) {
                locator = null
            }

            val epubHref = TypeUtil.getStringFromObject(bookmark.data!!["epub-href"], "")
            if(locator == null) {
                flatLinks.forEach { linkPair ->
                    if (linkPair.second.href.toString() == epubHref) {
                        // locatorFromLink yields null when the publication cannot build a locator
                        // for the link.
                        locator = publication.locatorFromLink(linkPair.second)
                    }
                }
            }

            return locator
        }

        Logger.i("[ReaderReadium2Fragment : getLocatorFromBookmark] Bookmark carregado com sucesso")
        return null
    }

    /**
     * Acts only if the bookmark is in the current list; the local copy is removed only after the
     * remote removal succeeds, and the progress dialog is hidden in every case.
     */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark]")
        UIUtil.showProgressDialog(this.context)

        launch(Dispatchers.IO) {
            if(bookmarkList.any { it.id == bookmark.id }) {
                val response = BookmarkSystemService.remove(bookmark)
                if (response.response.success) {
                    BookmarkRepository.removeById(bookmark.id)

                    Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
                } else {
                    Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
                }

                bookmarkList = loadBookmarkList(product)
                withContext(Dispatchers.Main) { updateBookmarkOnCurrentPage() }
            }
            withContext(Dispatchers.Main) { UIUtil.hideProgressDialog() }
        }
    }

    /**
     * The chapter's chapterPos value is passed as an href and resolved against flatLinks by
     * goToChapter.
     */
    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        Logger.d("[ReaderReadium2Fragment : onReaderChooseChapterListDialogListenerClicked]")
        launch(Dispatchers.Main) { goToChapter(chapter.chapterPos) }
    }

    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
        updateFontSize(fontSize)
        // Preferences are submitted only once the navigator is set up; before that, only
        // initialPreferences is updated.
        if (::navigatorFragment.isInitialized) {
            navigatorFragment.submitPreferences(initialPreferences)
        }
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
        updateTheme(theme)
    }

    override fun onExternalLinkActivated(url: AbsoluteUrl) {
        //no-op
    }

    companion object {
        /**
         * Product, download, list id, preview flag and the optional bookmark go into the arguments
         * bundle under the keys declared below.
         */
        fun newInstance(product: Product, download: Download, listId: Long, previewMode: Boolean, bookmark: LocalBookmark?) : ReaderReadium2Fragment {
            val instance = ReaderReadium2Fragment()
            val args = Bundle()
            args.putParcelable(EXTRA_PARAM_PRODUCT, product)
            args.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            args.putLong(EXTRA_PARAM_LIST_ID, listId)
            args.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            args.putParcelable(EXTRA_PARAM_BOOKMARK, bookmark)

            instance.arguments = args
            return instance
        }

        private const val EXTRA_PARAM_PRODUCT = "product"
        private const val EXTRA_PARAM_DOWNLOAD = "download"
        private const val EXTRA_PARAM_LIST_ID = "list-id"
        private const val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"
        private const val EXTRA_PARAM_BOOKMARK = "bookmark"
    }

    private fun getTableOfContents(): List<Pair<Int, Link>> {
        val links = publication.tableOfContents
        val tableOfContents = mutableListOf<Pair<Int, Link>>()
        links.forEach { topLink ->
            val children = topLink.getTableOfContentsChildrenOf(0)
            tableOfContents.add(Pair(0, topLink))
            tableOfContents.addAll(children)
        }

        if (tableOfContents.isEmpty()) {
            publication.readingOrder.forEach { topLink ->
                val children = topLink.getTableOfContentsChildrenOf(0)
                tableOfContents.add(Pair(0, topLink))
                tableOfContents.addAll(children)
            }
        }

        return tableOfContents
    }

    /**
     * Each child gets its parent's depth plus one and is followed straight away by its own
     * descendants.
     */
    private fun Link.getTableOfContentsChildrenOf(parentId: Int): List<Pair<Int, Link>> {
        val currentId = parentId + 1
        val chapterList = mutableListOf<Pair<Int, Link>>()
        children.forEach { link ->
            chapterList.add(Pair(currentId, link))
            val subChapters = link.getTableOfContentsChildrenOf(currentId)
            chapterList.addAll(subChapters)
        }

        return chapterList
    }

    /**
     * Same depth-first flattening as getTableOfContents, applied to the reading order.
     */
    private fun getReadingOrder(): List<Pair<Int, Link>> {
        val readingOrder = mutableListOf<Pair<Int, Link>>()
        publication.readingOrder.forEach { link ->
            val children = link.getTableOfContentsChildrenOf(0)
            readingOrder.add(Pair(0, link))
            readingOrder.addAll(children)
        }

        return readingOrder
    }

    /**
     * Each entry's position is its index in the flattened table of contents, and a missing title
     * becomes an empty string; the entry's href is the third constructor argument.
     */
    private fun getChapterListFromTableOfContent() : ArrayList<EbookChapter> {
        val chapterList = ArrayList<EbookChapter>()
        var position = 0
        tableOfContents?.forEach { linkPair ->
            val chapter = EbookChapter(linkPair.second.title?.trim() ?: "", position, linkPair.second.href.toString())
            chapterList.add(chapter)
            position++
        }
        return chapterList
    }

    override fun clearCurrentPage() {tvCurrentPage?.text = ""}
    /**
     * Colours the page label and rebuilds preferences on Main, then pushes both to the navigator
     * when it can.
     */
    private fun updateTheme(theme: ReaderThemeEnum) {
        launch(Dispatchers.Main) {
            withContext(Dispatchers.Main) {
                setActiveTheme(theme)
                setCurrentPageColorIndicator(theme)
                // navigatorFragment is lateinit and may not be set yet. Preferences and background
                // are applied only when the navigator fragment exists and has a view, since
                // publicationView needs one.
                if (::navigatorFragment.isInitialized && navigatorFragment.view != null) {
                    navigatorFragment.submitPreferences(initialPreferences)
                    // parseColor throws on an invalid colour string.
                    navigatorFragment.publicationView.setBackgroundColor(Color.parseColor(activeTheme.first))
                }
            }
        }
    }

    private fun setCurrentPageColorIndicator(themeEnum: ReaderThemeEnum) {
        when (themeEnum) {
            ReaderThemeEnum.THEME_1 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[0]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[0]))
            }
            ReaderThemeEnum.THEME_2 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[1]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[1]))
            }
            ReaderThemeEnum.THEME_3 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[2]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[2]))
            }
        }
    }

    /**
     * A setting of 12 gives 12 / 10.0 = 1.2; preferences are rebuilt and submitted straight away
     * once the navigator exists.
     */
    private fun updateFontSize(fontSize: Int) {
        activeFontSize = fontSize.toDouble() / 10.0
        setInitialPreferences()

        if (::navigatorFragment.isInitialized) {
            navigatorFragment.submitPreferences(initialPreferences)
        }
    }

    /**
     * Navigates to the first Pair whose link href equals href exactly, skipping anything that is
     * not a Pair; when nothing matches, the navigator does not move.
     */
    private fun setCurrentResources(href: String, resources: List<*>) {
        Logger.d("[ReaderReadium2Fragment : setCurrentResources]")

        resources.forEach { any ->
            if (any is Pair<*, *>) {
                val resource = any.second as Link
                val cleanResource = resource.href.toString()
                if (cleanResource == href) {
                    navigatorFragment.go(resource)
                    return
                }
            }
        }
    }

    /**
     * The bookmark sticker and theme are refreshed here and again when the navigator reports the
     * new page through onPageChanged.
     */
    private fun goToChapter(href: String) {
        Logger.d("[ReaderReadium2Fragment : goToChapter]")

        setCurrentResources(href, flatLinks)

        updateBookmarkOnCurrentPage()

        Application.getInstance().appData.readerSettings?.theme?.let { updateTheme(it) }
    }

    /**
     * The consumption positions are copied before launching, so a page change while the coroutine
     * waits cannot alter what is sent.
     */
    private fun savePlayInfo() {
        Logger.d("[ReaderReadium2Fragment : savePlayInfo]")

        if(previewMode) {
            Logger.e("[ReaderReadium2Fragment : savePlayInfo] Cannot save consumption on preview mode.")
            return //Cannot save consumption on preview mode
        }

        val startPosition = consumptionStartPosition
        val endPosition = consumptionEndPosition

        launch(Dispatchers.IO) {sendPlayInfo(startPosition, endPosition)}
    }

    /**
     * Tries the table-of-contents title, then the link title, then the file name, e.g.
     * "text/ch03.xhtml#p2" becomes "text/ch03.xhtml" and, with no titles found, "ch03".
     */
    private fun getCurrentChapterName(href: String): String {
        val cleanedHref = cleanHref(href)

        val tocEntry = findInTOC(cleanedHref, publication.tableOfContents)
        tocEntry?.title?.let { return it }

        val url = Url(cleanedHref)
        if (url != null) {
            val linkTitle = publication.linkWithHref(url)?.title
            if (!linkTitle.isNullOrEmpty()) {
                return linkTitle
            }
        }

        return fileNameWithoutExtension(cleanedHref)
    }

    /**
     * Compares hrefs without their fragment part and searches depth-first, returning the first
     * match.
     */
    private fun findInTOC(href: String, toc: List<Link>): Link? {
        val cleanedHref = cleanHref(href)

        for (link in toc) {
            if (cleanHref(link.href.toString()) == cleanedHref) {
                return link
            }

            if (link.children.isNotEmpty()) {
                val found = findInTOC(href, link.children)
                if (found != null) return found
            }
        }

        return null
    }

    /**
     * split always returns at least one element, so "a.xhtml#x" becomes "a.xhtml" and a string
     * without "#" comes back unchanged.
     */
    private fun cleanHref(href: String): String {
        return href.split("#").firstOrNull() ?: href
    }

    /**
     * Keeps the last path segment up to its first dot, e.g. "OEBPS/ch03.v2.xhtml" becomes "ch03".
     */
    private fun fileNameWithoutExtension(href: String): String {
        val fileName = href.split("/").lastOrNull() ?: href
        return fileName.split(".").firstOrNull() ?: fileName
    }

    /**
     * The window's screenBrightness changes only when the user has set a brightness; otherwise the
     * window keeps its current setting.
     */
    private fun initialBrightness() {
        val readerSettings = Application.getInstance().appData.readerSettings
        if(readerSettings?.hasSetBrightness() ?: false) {
            val layoutParams = requireActivity().window.attributes
            layoutParams.screenBrightness = Application.getInstance().appData.readerSettings?.brightness ?: 1.0f
            requireActivity().window.attributes = layoutParams
        }
    }

    /**
     * The bar's progress is brightness times 100, e.g. 0.45 gives 45, and 100 when no brightness
     * has been set.
     */
    override fun showSeekBarToChangeBrightness() {
        launch(Dispatchers.Main) {
            sbBrightness?.let { sbBrightness ->
                sbBrightness.visibility = View.VISIBLE
                isSeekBarVisible = true
                sbBrightness.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))
                val bright = (Application.getInstance().appData.readerSettings!!.brightness * 100).toInt()

                if (Application.getInstance().appData.readerSettings!!.hasSetBrightness()) {
                    sbBrightness.progress = bright
                } else {
                    sbBrightness.progress = 100
                }

                // Brightness is applied and stored when the drag ends, then the bar hides.
                sbBrightness.setOnSeekBarChangeListener(BrightnessSeekBarListener(this@ReaderReadium2Fragment))
            }
        }
    }

    /**
     * The isSeekBarVisible check keeps repeated calls from replaying the fade-out on a bar that is
     * already hidden.
     */
    override fun hideSeekBar() {
        launch(Dispatchers.Main) {
            sbBrightness?.let {
                if(isSeekBarVisible) {
                    isSeekBarVisible = false
                    it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * While the option bars are visible the page label stays empty.
     */
    override fun updateCurrentPage() {
        super.updateCurrentPage()
        Logger.d("[ReaderReadium2Fragment : updateCurrentPage] currentPageIndex=$currentPageIndex, readerOptionsVisible=$readerOptionsVisible")

        if(readerOptionsVisible) {
            tvCurrentPage?.text = ""
        } else {
            // Position 0, the fallback for a locator with no position, shows no number; any other
            // position n is shown as n.
            if(currentPageIndex > 0) {
                val displayPage = currentPageIndex
                tvCurrentPage?.text = displayPage.toString()
                Logger.d("[ReaderReadium2Fragment : updateCurrentPage] Showing page: $displayPage")
            } else {
                tvCurrentPage?.text = ""
            }
        }
    }

    /**
     * A bookmark matches when its href equals currentHREF and its stored page equals
     * currentPageIndex minus one, e.g. "epub-page" "36" matches position 37; the first match shows
     * the sticker, and no match hides it.
     */
    override fun updateBookmarkOnCurrentPage() {
        launch(Dispatchers.Main) {
            Logger.d("[ReaderReadium2Fragment : updateBookmarkOnCurrentPage] Checking bookmarks. Total: ${bookmarkList.size}, currentPageIndex: $currentPageIndex, currentHREF: $currentHREF")

            for (bookmark in bookmarkList) {
                val bookmarkData = bookmark.data!!
                if(bookmarkData.containsKey("epub-page") && bookmarkData.containsKey("epub-href")) {
                    // A non-numeric "epub-page", such as the "null" written when a locator had no
                    // position, is skipped.
                    val page = TypeUtil.getStringFromObject(bookmarkData["epub-page"], "").toIntOrNull() ?: continue
                    val href = TypeUtil.getStringFromObject(bookmarkData["epub-href"], "")

                    Logger.d("[ReaderReadium2Fragment : updateBookmarkOnCurrentPage] Checking bookmark: page=$page, href=$href")

                    if(href == currentHREF) {
                        if(page == currentPageIndex - 1) {
                            Logger.d("[ReaderReadium2Fragment : updateBookmarkOnCurrentPage] Bookmark found! Showing sticker")
                            showBookmarkSticker(true)
                            return@launch
                        }
                    }
                }
            }

            Logger.d("[ReaderReadium2Fragment : updateBookmarkOnCurrentPage] No bookmark found. Hiding sticker")
            showBookmarkSticker(false)
        }
    }

    /**
     * Same recursion as getTableOfContentsChildrenOf, but the depth starts from the pair's own
     * depth rather than from a parameter.
     */
    private fun Pair<Int, Link>.childrenOf(): List<Pair<Int, Link>> {
        val chapterList = mutableListOf<Pair<Int, Link>>()
        val currentId = this.first+1
        second.children.forEach { link ->
            chapterList.add(Pair(currentId, link))
            val subChapters = Pair(currentId, link).childrenOf()
            chapterList.addAll(subChapters)
        }

        return chapterList
    }

    /**
     * Records the current locator three ways: the page as position minus one, the href, and the
     * full locator JSON. It keeps the existing pause's ids, time and creation date when its id is
     * above 0, and it writes locally before sending remotely, where a failure is only logged.
     */
    override fun savePause() {
        Logger.d("[ReaderReadium2Fragment : savePause]")

        if(!::navigator.isInitialized) {
            Logger.w("[ReaderReadium2Fragment : savePause] Navigator not initialized, skipping")
            return
        }

        launch(Dispatchers.IO) {
            val data = HashMap<String, String>()

            // Position 38 is stored as "37"; a locator without a position is stored as the text
            // "null".
            data["epub-page"] = (navigator.currentLocator.value.locations.position?.minus(1)).toString()
            data["epub-href"] = navigator.currentLocator.value.href.toString()
            data["locator"] = navigator.currentLocator.value.toJSON().toString()

            // An id above 0 is taken to mean a pause for this catalog id already exists.
            val lastPause = PauseRepository.findByCatalogId(product.catalogId)
            val pause = if(lastPause.id > 0) {
                LocalPause(
                    product.id,
                    lastPause.chapterId,
                    product.catalogId,
                    product.catalogType,
                    lastPause.time,
                    DateTime.getCurrentDateTime(),
                    CustomerHelper.getToken(),
                    false,
                    "ebook",
                    0L,
                    "not-set",
                    data,
                    lastPause.createdAt
                )
            } else {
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
                    data,
                    lastPause.createdAt
                )
            }

            PauseRepository.add(pause)
            Logger.i("[ReaderReadium2Fragment : savePause] Pause local salvo com sucesso")

            val remotePause = PauseSystemService.save(pause)
            if (remotePause.response.success) {
                Logger.i("[ReaderReadium2Fragment : savePause] Pause remoto salvo com sucesso")
            } else {
                Logger.i("[ReaderReadium2Fragment : savePause] Falha ao salvar o pause remoto")
            }
        }
    }

    /**
     * The timer is stopped before saving, so no consumption event is posted once the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        stopConsumptionTimer()
        savePause()
        saveReaderSettings()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        stopConsumptionTimer()
    }

    /**
     * Reads the stored pause on IO and moves the navigator on Main, only when the pause holds a
     * non-empty locator and the navigator is already set.
     */
    private fun loadPause() {
        Logger.d("[ReaderReadium2Fragment : loadPause]")

        launch(Dispatchers.IO) {
            val pause = PauseRepository.findByCatalogId(product.catalogId)
            withContext(Dispatchers.Main) {
                val locatorJson = TypeUtil.getStringFromObject(pause.data?.get("locator"), "")
                if (locatorJson.isNotEmpty() && this@ReaderReadium2Fragment::navigator.isInitialized) {
                    Locator.fromJSON(JSONObject(locatorJson))?.let { navigator.go(it) }
                }
            }
            Logger.i("[ReaderReadium2Fragment : loadPause] Pause carregado com sucesso")
        }
    }

    private fun updateReaderOptionsPageInformation() {
        launch(Dispatchers.Main) {
            val activity = activity
            if(activity is ReaderActivity) {
                val bottomOptionsFragment = activity.readerBottomOptionsFragment
                bottomOptionsFragment?.let { bottomOptions ->
                    // The bottom options take a zero-based index; currentPageIndex is 1-based.
                    bottomOptions.setCurrentPageIndex((currentPageIndex - 1).coerceAtLeast(0))
                    bottomOptions.setTotalPages(totalNumberOfPages)
                    bottomOptions.hideSeekBarToChangeChapter()
                    bottomOptions.updatePageInformation()

                    // The chapter list button is shown only when there are chapters, and in
                    // preview mode it is disabled.
                    if(chapterList.size > 0) {
                        bottomOptions.showChapterListButton(true)
                        if(previewMode) { bottomOptions.disableChapterListButton() }
                    } else {
                        bottomOptions.showChapterListButton(false)
                    }
                }
            }
        }
    }

    /**
     * Close runs in a coroutine, so it happens after this method has already returned false.
     */
    override fun onBackPressed() : Boolean {
        launch(Dispatchers.Main) {
            userHasPausedBefore = false
            close()
        }
        return false
    }

    /**
     * Returns the theme's background colour; a null or other theme falls back to the base class.
     */
    override fun getReaderCurrentPageColor(themeEnum: ReaderThemeEnum?): Int {
        return when(themeEnum) {
            ReaderThemeEnum.THEME_1 -> Color.parseColor(backgroundsColors[0])
            ReaderThemeEnum.THEME_2 -> Color.parseColor(backgroundsColors[1])
            ReaderThemeEnum.THEME_3 -> Color.parseColor(backgroundsColors[2])
            else -> super.getReaderCurrentPageColor(themeEnum)
        }
    }

    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {
        //no-op
    }

    private fun getItemIndexByHREF(href: String): Int {
        tableOfContents?.forEachIndexed { index, linkPair ->
            val linkHref = linkPair.second.href.toString()
            if (linkHref.endsWith(href)) {
                return index
            }
        }
        return 0
    }

    /**
     * Flips the option bars with animation and hides the brightness bar at the same time.
     */
    fun toggleActionBar() {
        showReaderOptions(context, !readerOptionsVisible, animated = true)
        hideSeekBar()
        navigator.currentLocator
            .onEach { it.locations }
    }

    /**
     * Builds the same "epub-page", "epub-href" and "locator" entries as savePause plus the chapter
     * name, inserts the bookmark locally, reads it back by id, and sends it remotely without
     * checking the response.
     */
    private suspend fun saveBookmark() {
        val data = hashMapOf<String, String>()
        data["epub-page"] = (navigator.currentLocator.value.locations.position?.minus(1)).toString()
        data["epub-href"] = navigator.currentLocator.value.href.toString()
        data["epub-chapter-name"] =
            getCurrentChapterName(navigator.currentLocator.value.href.toString())
        data["locator"] = navigator.currentLocator.value.toJSON().toString()
            val bookmark = LocalBookmark(
                0, 0, product.catalogId, product.catalogType, 0, 0, DateTime.getCurrentDateTime(),
                CustomerHelper.getToken(), "", 0, false, false,
                "ebook", data, DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime()
            )

            val id = BookmarkRepository.insert(bookmark)
            // The row read back carries the id that insert assigned, and that id is what later
            // removal by id relies on.
            val insertedBookmark = BookmarkRepository.findById(id)

            BookmarkSystemService.add(insertedBookmark)

            showBookmarkSticker(true)
            // The in-memory list is updated directly, so the sticker check matches the new
            // bookmark without a reload.
            bookmarkList.add(insertedBookmark)

            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
            }

            Logger.i("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
    }

    /**
     * Removes every bookmark whose href equals the current locator's href and whose stored page
     * equals its position minus one; each is removed remotely first and locally only on success,
     * then the list is reloaded and the progress dialog hidden.
     */
    private suspend fun deleteBookmark() {
        bookmarkList = loadBookmarkList(product)

        for (bm in bookmarkList) {

            if (bm.data.containsKey("epub-page") && bm.data.containsKey("epub-href")) {
                // A stored page that is missing as text or not numeric, such as "null", is skipped.
                val bmPage = TypeUtil.getStringFromObject(bm.data["epub-page"], "").toIntOrNull() ?: continue
                val bmHref = TypeUtil.getStringFromObject(bm.data["epub-href"], "")

                if (bmHref == navigator.currentLocator.value.href.toString()) {
                    // When the current locator has no position, that bookmark is skipped.
                    val position = navigator.currentLocator.value.locations.position ?: continue
                    if (bmPage == position - 1) {
                        val localBm = BookmarkSystemService.remove(bm)
                        when {
                            localBm.response.success -> {
                                BookmarkRepository.removeById(bm.id)
                                withContext(Dispatchers.Main) {
                                    refreshBookmarksAfterRemoval()
                                }
                                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
                            }
                            else -> {
                                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark")
                            }
                        }
                    }
                }
            }
        }
        bookmarkList = loadBookmarkList(product)
        withContext(Dispatchers.Main) {
            refreshBookmarkList()
        }
    }

    /**
     * Hides the sticker first, then rechecks in case another bookmark still matches the page.
     */
    private fun refreshBookmarksAfterRemoval() {
        showBookmarkSticker(false)
        updateBookmarkOnCurrentPage()
    }

    private fun refreshBookmarkList() {
        UIUtil.hideProgressDialog()
        updateBookmarkOnCurrentPage()
    }

    private fun showBookmarkListDialog(fragment: ReaderReadium2Fragment) {

        val readerBookmarkListDialog = ReaderBookmarkListDialog.newInstance(
            fragment.product.catalogId, fragment.product.engine
        )
        readerBookmarkListDialog.setListener(fragment)
        // The dialog goes to the parent fragment manager with an empty tag.
        val ft: FragmentManager = fragment.parentFragmentManager
        readerBookmarkListDialog.show(ft, "")

        fragment.updateBookmarkOnCurrentPage()
    }

    /**
     * Stores two events locally: "elapsed" with the progress and current position, and
     * "consumption" with the page range, e.g. start 37 and end 37 of 250 become "37", "38" and
     * "250". The position is read from the locator at send time, not from the snapshot.
     */
    private fun sendPlayInfo(consumptionStartPosition: Int, consumptionEndPosition: Int) {
        val elapsedData = hashMapOf(
            "catalog-id" to product.catalogId.toString(),
            "event-at" to DateTime.getCurrentTimestampInSecondsAsString(),
            "progress" to currentProgress.toString(),
            "token" to CustomerHelper.getToken(),
            "source" to "android",
            "position" to navigator.currentLocator.value.locations.position.toString()
        )
        val elapsed = Event(0L, "elapsed", elapsedData, false, DateTime.getCurrentDateTime())
        EventRepository.insert(elapsed)

        val consumptionData = hashMapOf(
            "token" to CustomerHelper.getToken(),
            "active-subscription-id" to CustomerHelper.getSubscriptionId().toString(),
            "content-consumption-source-id" to "1",
            "source-id" to product.catalogId.toString(),
            "source-chapter-id" to "0",
            "unique-id" to UUID.randomUUID().toString(),
            "event-at" to DateTime.getCurrentTimestampInMillisecondsAsString(),
            "start-position" to consumptionStartPosition.toString(),
            "end-position" to (consumptionEndPosition + 1).toString(),
            "total-size" to consumptionTotalSize.toString(),
            "chapter-file" to "",
            "chapter-revision" to "0"
        )
        if (previewMode) {
            consumptionData["is-preview"] = "yes"
        } else {
            consumptionData["is-preview"] = "no"
        }

        EventRepository.insert(Event(0L, "consumption", consumptionData, false, DateTime.getCurrentDateTime()))
        Logger.i("[ReaderReadium2Fragment : savePlayInfo] Play info adicionado com sucesso")
        // Subtracting "token" creates a copy of the map without that key, so the token is left out
        // of the logs.
        Logger.d("[ReaderReadium2Fragment : savePlayInfo] Elapsed: ${elapsedData - "token"}")
        Logger.d("[ReaderReadium2Fragment : savePlayInfo] Consumption: ${consumptionData - "token"}")
    }

    /**
     * The stored pause sets the start locator, and the bookmark argument overrides it; malformed
     * locator JSON leaves the locator null. It returns the job that reloads bookmarks after the
     * navigator is created.
     */
    private suspend fun loadPauseAndPublication(pauseFound: LocalPause?, scope: CoroutineScope): Job {
        pauseFound?.let { pause ->
            val pauseData = pause.data
            if (pauseData != null && pauseData.containsKey("locator")) {
                val lastLocator = try {
                    val locatorpauseData =
                        TypeUtil.getStringFromObject(pauseData["locator"], "")
                    if (locatorpauseData.isNotEmpty()) {
                        val obj = JSONObject(locatorpauseData)
                        Locator.fromJSON(obj)
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    null
                }

                initialLocator = lastLocator
                // Both consumption positions take currentProgress, a percentage, truncated to an
                // int.
                consumptionStartPosition = currentProgress.toInt()
                consumptionEndPosition = currentProgress.toInt()
            }
        }

        // flatLinks is still empty at this point on first load, since loadPublication fills it
        // afterwards, so here only the bookmark's stored "locator" JSON can produce a locator.
        initialBookmark?.let { bookmark ->
            val locator = getLocatorFromBookmark(bookmark)
            locator?.let { initialLocator = it }
            initialBookmark = null
        }

        // loadPublication must run after initialLocator is chosen, since its navigator factory
        // takes the value it has at that moment.
        loadPublication()

        // Bookmarks load on IO and the sticker is refreshed on Main once the navigator exists.
        return scope.launch(Dispatchers.IO) {
            bookmarkList = loadBookmarkList(product)
            withContext(Dispatchers.Main) {
                updateBookmarkOnCurrentPage()
            }
        }
    }
}
