/*
 * Shows the detail screen for one chapter of a product: metadata, cover, synopsis, a play or read
 * button, a subscribe button, a favorite marker and a download switch. newInstance packs the
 * product, chapter, list id and position into the arguments, and onGetArguments reads them back.
 * onViewCreated sets up the toolbar and share button, then hands off to chapterHolder.
 * chapterHolder reads the chapter's download queue entry, and handleText binds every view before
 * calling setPlay, setFavorite and setDownload in that order. The download switch is fed by queue
 * lookups, by the removal dialog and by EventBus events delivered on the main thread. listId and
 * product are shared by almost every method and are forced with !!.
 */
package br.com.brisatia.ubookapp.ui.product.detail.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum
import br.com.brisatia.ubookapp.enums.ProductDetailTabEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.AppUtilDownloadListener
import br.com.brisatia.ubookapp.model.DownloadQueueItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailChapterListAdapter
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.request.ImageResult

import com.cioccarellia.kite.Kite
import com.github.mmin18.widget.RealtimeBlurView
import com.brisatia.repository.MyProductRepository
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends ImageAnimationFragment, whose scroll-animation fields (nestedScrollView,
 * startTranslationY, densityDpiScreen, measuredHeightImage and the toolbar views) are assigned by
 * this class during binding.
 */
class ProductMoreDetailsUplayFragment : ImageAnimationFragment() {

    /**
     * Set only by newInstance and not stored in the arguments, so a fragment rebuilt from its
     * arguments keeps this null.
     */
    private var productDetailTab: ProductDetailTabEnum? = null
    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    /**
     * Also held only on the instance; it is not parcelable, so it is not restored with the
     * arguments.
     */
    private var adapterChapter: ProductDetailChapterListAdapter? = null
    private var sDownload: Switch? = null
    private var tvDuration: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvSubTitle: TextView? = null
    private var imPoint: ImageView? = null
    private var ivChapterCover: ImageView? = null
    private var imBorder: ImageView? = null
    private var btPlay: ConstraintLayout? = null
    private var btFavorite: ConstraintLayout? = null
    private var imFavorite: ImageView? = null
    private var txPlay: TextView? = null
    private var blurLayout: RealtimeBlurView? = null
    private var clContainer: ConstraintLayout? = null
    private var clContainerBackground: ConstraintLayout? = null
    /**
     * Screen height in dp scaled by the inherited constPercent; it is set in handleText.
     */
    private var heightScreen = 0.0
    /**
     * Starts at 1300 and is replaced by a pixel value once the toolbar has been laid out; see the
     * posted runnable in handleText.
     */
    private var constStartBlur = 1300
    private var tvChapterSynopsis: TextView? = null
    private var tvReadLess: TextView? = null
    private var vReadMore: View? = null
    private var btShare: ImageButton? = null
    private var tvChapterTitle: TextView? = null
    private var tvChapterDate: TextView? = null
    /**
     * Id of the user list this chapter is shown in; favorites, queue lookups, downloads and
     * openProduct all take it.
     */
    var listId: Long? = null
    private var btSubscribe: Button? = null
    private var tvProductNotPurchased: TextView? = null
    private var tvProductAvailability: TextView? = null
    /**
     * The chapter's position, passed to AppUtil.openProduct when playback or reading starts.
     */
    private var position = 0


    companion object {
        /**
         * The product, chapter, list and position go in the arguments, so a fragment recreated by
         * the system reads them again before onViewCreated.
         */
        fun newInstance(
            product: Product,
            productChapter: ProductChapter,
            listId: Long,
            adapterChapter: ProductDetailChapterListAdapter?,
            position: Int
        ): ProductMoreDetailsUplayFragment {
            // Only the fields that fit in a Bundle go into the arguments; the tab and adapter are
            // set directly on the instance.
            val frag = ProductMoreDetailsUplayFragment()
            frag.productDetailTab = ProductDetailTabEnum.MORE_INFO
            frag.arguments = Bundle().apply {
                putParcelable("product", product)
                putParcelable("productChapter", productChapter)
                putLong("listId", listId)
                putInt("position", position)
            }
            frag.adapterChapter = adapterChapter
            return frag
        }
    }

    /**
     * Bundle.getLong returns 0 when the key is absent, so after this call listId is never null,
     * even without a "listId" entry.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.getParcelable("product")
        productChapter = arguments.getParcelable("productChapter")
        listId = arguments.getLong("listId")
        position = arguments.getInt("position")
    }

    /**
     * Icons that imageFavorite switches between, for a product that is or is not in the current
     * list.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new
    /**
     * Expects product and productChapter to have been read from the arguments already; both are
     * dereferenced with !! during binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is a description of the product's main type, built from the product and the
        // context.
        setTitle(UtilKotlin.descriptionContextMainType(product!!, requireContext()))
        setupToolbar("")
        setupToolbarTouch()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        if (btShare != null) {
            btShare!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Shares the whole product, not the chapter.
                    Utils.share(context, product)
                }
            })
        }

        // densityDpiScreen is the dp-to-pixel scale factor: a 480 dpi screen gives 480 / 160 =
        // 3.0. Later dp and pixel conversions in this class use it.
        if (context != null) {
            val metrics = context!!.resources.displayMetrics
             densityDpiScreen = metrics.densityDpi.toFloat() / 160
        }


        // chapterHolder has to run after densityDpiScreen is set, because handleText uses it for
        // the scroll offset and blur start.
        setTvTitle(view.findViewById(R.id.titleView))
        chapterHolder(view)
        showContentView()

    }

    /**
     * Hides the favorite button in every case, so the favorite icon set in handleText is not
     * shown.
     */
    private fun setFavorite() {
        btFavorite!!.visibility = View.GONE
    }

    /**
     * Starts the download of a single chapter. Returns early without a context or chapter, because
     * requireContext would throw.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (context == null) return
        if (chapter == null) return

        if (sDownload != null) {
            // The switch text shows the downloading state at once; progress updates later come
            // from the EventBus handler.
            sDownload!!.text = Kite.string.get(R.string.download_downloading)
        }

        // The listener callbacks are empty, so success and failure are not reported here; the
        // switch text changes only through download events.
        AppUtil.downloadProduct(requireContext(),
            product,chapter.chapterId,
            false,
            "Chapter",
            listId!!,
            object : AppUtilDownloadListener {
                override fun onError() {

                }

                override fun onSuccess() {

                }
            })

    }

    /**
     * Works out the switch's initial state and then wires its listener. The listener is set after
     * isChecked is assigned, so the initial assignment does not fire it.
     */
    private fun setDownload() {
        // The catalog id comes from the chapter here, and the lookup is typed non-null.
        val downloadQueueItem : DownloadQueueItem = DownloadSystemService.getQueueData(productChapter!!.catalogId,productChapter!!.chapterId,listId!!)
        // The switch counts as fully downloaded only when the entry is DOWNLOADED and no chapter
        // of it is still downloading.
        val allDownloaded = downloadQueueItem.state == DownloadQueueItemStateEnum.DOWNLOADED
        val allDownloadCompleted = downloadQueueItem.chaptersCurrentDownloading == 0

        // updateForState may set isChecked from login and access state. The assignment below
        // overwrites it whenever the switch exists.
        updateForState(downloadQueueItem, productChapter)

        //initialChecked
        if (sDownload != null) {
            // Example: state DOWNLOADED with chaptersCurrentDownloading at 2 gives false, so the
            // switch is unchecked and shows the "half" text.
            val isDownloaded = allDownloaded && allDownloadCompleted
            sDownload!!.isChecked = isDownloaded
            if (sDownload!!.isChecked) {
                sDownload!!.text = Kite.string.get(R.string.download_download_full)
            } else {
                sDownload!!.text = Kite.string.get(R.string.download_download_half)
            }
        }

        //click
        if (sDownload != null) {
            // Unchecking does not remove anything directly; it only opens a confirmation dialog.
            sDownload!!.setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    // Checking the switch changes its label before the download is requested, so
                    // the text shows the request right away.
                    button!!.text = Kite.string.get(R.string.download_download_full)
                    startProductDownload(productChapter)
                } else {
                    button!!.text = Kite.string.get(R.string.download_download_half)
                    showRemoveThisFileDialog()
                }
            }
        }


        // Looks up whether the customer may access this product, with the login check configured
        // by EnvironmentUtil.
        val data = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())

        // The switch is hidden only when the environment hides downloads for inaccessible products
        // and access is denied; otherwise it stays visible.
        if (!EnvironmentUtil.showDownloadWhenCannotAccess()) {
            if (!data.canAccess!!) {
                if (sDownload != null) {
                    sDownload!!.visibility = View.GONE
                }
            }
        }

    }

    /**
     * The confirm action removes this chapter's download only: its playback and download stop,
     * then its file is removed. The negative action sets the switch back from the queue, with no
     * listener while it changes, so no download starts.
     */
    private fun showRemoveThisFileDialog() {

        // The first lambda is the confirm action and the trailing lambda is the cancel action.
        UIUtil.showDoubleChoiceAlertMessage(requireContext(),
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            {
                // Runs off the main thread. Playback of this chapter is stopped before its
                // download is stopped and its files are removed.
                launch(Dispatchers.IO) {
                    PlayerSystemService.stopIfListenChapter(product!!.catalogType, product!!.catalogId, productChapter!!.chapterId)
                    DownloadBackgroundService.actionStop(Application.instance, product!!.catalogId, productChapter!!.chapterId, false)
                    MyProductSystemService.removeFilesByProductAndChapter(product, productChapter)
                }
            }) {
                // After the listener is cleared, setDownload recomputes the switch from the queue
                // and then installs the listener again.
                sDownload?.setOnCheckedChangeListener(null)
                setDownload()
            }

    }

    /**
     * Decides the play button label and action, and whether the not-purchased text and subscribe
     * button appear. There are two paths, for licence-only apps and for all others.
     */
    private fun setPlay() {

        // In a licence-only app, access alone decides: no access hides play and subscribe and
        // shows the not-purchased text.
        if (EnvironmentUtil.isLicenceOnlyApp()) {

            val canAccessProductData = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
            if (!canAccessProductData.canAccess) {
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
                tvProductNotPurchased?.visibility = View.VISIBLE

            } else {
                // Media type "listen" gets the listen label; every other type gets the read label.
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    txPlay?.text = Kite.string.get(R.string.product_details_listen)
                } else {
                    txPlay?.text = Kite.string.get(R.string.product_details_read)
                }
                // Opens the product at this chapter's position with preview off, tagged "Details".
                btPlay?.setOnClickListener {
                    AppUtil.openProduct(
                        it.context, product,
                        position,
                        false,
                        listId!!,
                        true,
                        "Details",
                        null
                    )
                }
                // Subscribing does not apply when access comes from a licence, so the button stays
                // hidden.
                btSubscribe?.visibility = View.GONE
                tvProductNotPurchased?.visibility = View.GONE

            }

        } else {
            // The preview flag read here only chooses the label; the click handler reads it again.
            val needUsePreview = CustomerHelper.needUsePreview(product)

            // Only a listen product with no preview needed hides subscribe and the not-purchased
            // text. Read products get the read label whether or not a preview applies.
            if (ProductHelper.getProductMediaType(product) == "listen") {
                if (needUsePreview) {
                    txPlay?.text = Kite.string.get(R.string.product_details_listen_preview)
                } else {
                    txPlay?.text = Kite.string.get(R.string.product_details_listen)
                    btSubscribe?.visibility = View.GONE
                    tvProductNotPurchased?.visibility = View.GONE
                }

            } else {
                txPlay?.text = Kite.string.get(R.string.product_details_read)
            }

            btPlay?.setOnClickListener {
                // Read again on every tap, so the preview flag matches the customer's state at the
                // moment of the tap rather than at binding time.
                val newNeedUsePreview = CustomerHelper.needUsePreview(product)
                AppUtil.openProduct(
                    it.context, product,
                    position,
                    newNeedUsePreview,
                    listId!!,
                    true,
                    "Details",
                    null
                )
            }

            // An active subscription hides the subscribe button. Otherwise the button takes its
            // text and tint colors from the current theme and opens the subscription screen.
            if (CustomerHelper.subscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
                ViewCompat.setBackgroundTintList(
                    btSubscribe!!,
                    ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor))
                )
                btSubscribe?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context)
                    }
                })
            }


        }
    }

    private fun chapterHolder(view: View) {
        // Here the queue lookup uses the product's catalog id, and the result is allowed to be
        // null.
        val downloadQueueItem : DownloadQueueItem? = DownloadSystemService.getQueueData(product!!.catalogId,productChapter!!.chapterId,listId!!)
        handleText(productChapter!!, view,downloadQueueItem)
    }

    /**
     * Binds every view, fills in text, starts the cover load, and finally calls setPlay,
     * setFavorite and setDownload. setDownload runs last, so the switch listener is installed only
     * after every isChecked write in this method.
     */
    private fun handleText(chapter: ProductChapter, view: View,downloadQueueItem : DownloadQueueItem?) {
        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        imBorder = view.findViewById(R.id.imBorder)
        tvDuration = view.findViewById(R.id.tvDuration)
        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvProductTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)
        btPlay = view.findViewById(R.id.btPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)
        imPoint = view.findViewById(R.id.ivPoint)
        blurLayout = view.findViewById(R.id.blurLayout)
        clContainer = view.findViewById(R.id.clContainer)
        // These fields belong to the base fragment, which uses them for the scroll and blur
        // animation; blurLayout and realtimeBlurView point to the same view.
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        clContainerBackground = view.findViewById(R.id.clContainerBackground)

        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        realtimeBlurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
        appBarLayout = view.findViewById(R.id.appBarLayout)


        // The blur starts hidden, and the inherited scroll handling works with it from there.
        blurLayout!!.visibility = View.INVISIBLE

        // The favorite icon shows whether this catalog id is stored in the current list, whatever
        // the chapter.
        if (MyProductRepository.hasByCatalogIdAndListId(product!!.catalogId, listId!!)) {
            imageFavorite(true)
        } else {
            imageFavorite(false)
        }

        tvProductNotPurchased = view.findViewById(R.id.tvProductNotPurchased)
        tvProductAvailability = view.findViewById(R.id.tvProductAvailability)
        btSubscribe = view.findViewById(R.id.btSubscribe)

        tvChapterSynopsis = view.findViewById(R.id.tvSynopsis)
        tvReadLess = view.findViewById(R.id.tvReadLess)
        vReadMore = view.findViewById(R.id.vReadMore)

        // Fills the synopsis view from the product. The chapter synopsis later replaces this text,
        // or hides the view when the chapter has none.
        UtilKotlin.synopsisView(context, tvChapterSynopsis!!, tvReadLess!!, product!!.synopsis, vReadMore!!)
        sDownload = view.findViewById(R.id.sDownload)

        // The author and publisher labels come from format strings with their "%s" placeholder
        // removed, so only the label part is left.
        tvAuthorLabel!!.text =
            Kite.string.get(R.string.product_details_activity_author).replace("%s", "")
        tvPublisherLabel!!.text =
            Kite.string.get(R.string.product_details_activity_publisher).replace("%s", "")

        tvAuthor!!.text = product?.author
        tvPublisher!!.text = product?.publisher
        // Set to the author label text for now; listen products overwrite it with the narrator,
        // and other types hide it.
        tvNarrator!!.text = Kite.string.get(R.string.product_details_activity_author)
        imPoint!!.setColorFilter(Kite.color.get(R.color.colorPrimary))
        if (tvSubTitle != null) {
            tvSubTitle!!.text = UtilKotlin.descriptionContextSecondType(product!!)
        }

        // Only a positive duration is formatted. Zero or less makes the view INVISIBLE, so it
        // still takes up its space in the layout.
        if (chapter.getDuration() > 0) {
            val timeString = UIUtil.getFormattedDuration(chapter.getDuration())
            tvDuration?.text = timeString
        } else tvDuration!!.visibility = View.INVISIBLE

        // All three start hidden; setPlay shows the not-purchased text only where access is
        // denied.
        tvProductNotPurchased!!.visibility = View.GONE
        tvProductAvailability!!.visibility = View.GONE
        btSubscribe!!.visibility = View.GONE


        if (ProductHelper.getProductMediaType(product) == "listen") {
            tvNarrator?.visibility = View.VISIBLE
            // A listen product with no narrator leaves the field empty.
            tvNarrator?.setText(product?.narrator)
            tvNarratorLabel?.setText(
                Kite.string.get(R.string.product_details_activity_narrator).replace(
                    "%s",
                    ""
                )
            )
        } else {
            tvNarratorLabel?.visibility = View.GONE
            tvNarrator?.visibility = View.GONE
        }

        tvChapterTitle?.text = chapter.getTitle()
        tvChapterTitle?.contentDescription = chapter.getTitle()
        // Uses the locale's SHORT date pattern. If the formatter is not a SimpleDateFormat, the
        // date view is left unset.
        val df = DateFormat.getDateInstance(DateFormat.SHORT)
        if (df is SimpleDateFormat) {
            // Example: a pattern "M/d/yy" becomes "M/d/yyyy", so a publication date prints with a
            // four-digit year.
            var dateFormat = df.toPattern()
            // Show the year with four digits
            dateFormat = dateFormat.replace("yy", "yyyy")
            df.applyPattern(dateFormat)
            val dateString = df.format(chapter.getPubDate())
            tvChapterDate?.setText(dateString)
        }

        // A null or empty chapter synopsis hides the view, including the product synopsis set
        // above.
        if (chapter.getSynopsis() != null && chapter.getSynopsis().length > 0) {
            tvChapterSynopsis?.visibility = View.VISIBLE
            tvChapterSynopsis?.text =chapter.getSynopsis()
        } else tvChapterSynopsis?.visibility = View.GONE

        // Measured in dp, from the configuration rather than the window.
        heightScreen =
            resources.configuration.screenHeightDp.toDouble() * constPercent


        toolbar?.let { toolbar ->
            toolbar.post(java.lang.Runnable {
                // Runs after the toolbar is laid out, so its height is known. The screen height
                // minus twice the toolbar height is converted to pixels and becomes the scroll
                // point where the blur starts.
                val showHeightDp =
                    resources.configuration.screenHeightDp - toolbar.height * 2
                val toolbaHeightPixels = UtilKotlin.convertDpToPixel(densityDpiScreen, showHeightDp)
                constStartBlur = toolbaHeightPixels.toInt()
            })
        }

        // First estimate of the content's start offset, made with the base fragment's image height
        // before the cover has loaded.
        if (nestedScrollView != null) startTranslationY = SizeViewUtil.putNewValueHeight(
            heightScreenPercent,
            measuredHeightImage, densityDpiScreen, startTranslationY!!, nestedScrollView!!
        )

        // Only a chapter with a non-empty cover string loads an image. The URL itself is built
        // from both the product and the chapter.
        val cover = chapter.coverImage
        if (cover != null && cover.isNotEmpty()) {
            if (context != null && ivChapterCover != null) {
                val url = AppUtil.getProductUrl(product!!, chapter)
                // Coil loads the image asynchronously into ivChapterCover, and the listener below
                // gets the result.
                val loader = Coil.imageLoader(ivChapterCover!!.context)

                val request = ImageRequest.Builder(ivChapterCover!!.context)
                    .data(url)
                    .target(ivChapterCover!!)
                val linestener: ImageRequest.Listener = object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    override fun onSuccess(
                        request: ImageRequest,
                        result: SuccessResult
                    ) {
                        // Recompute the scroll offset once the cover has its final size
                        ivChapterCover!!.post {
                            // Posted so the cover has been measured with the loaded image; its
                            // height is converted to dp and the start offset is computed again.
                            val newSize = ivChapterCover!!.height
                            measuredHeightImage = UtilKotlin.convertPixelsToDp(
                                densityDpiScreen,
                                ivChapterCover!!.measuredHeight
                            )
                            if (nestedScrollView != null) startTranslationY =
                                SizeViewUtil.putNewValueHeight(
                                    heightScreenPercent,
                                    measuredHeightImage, densityDpiScreen, startTranslationY!!,
                                    nestedScrollView!!
                                )
                        }

                    }

                    override fun onCancel(request: ImageRequest) {

                    }

                    override fun onError(
                        request: ImageRequest, result: ErrorResult
                    ) {

                    }

                }
                // Start, cancel and error callbacks do nothing, so a failed load leaves the view
                // as laid out and the first offset estimate in place.
                request.listener(linestener)
                loader.enqueue(request.build())
            }
        } else {
            // Without a cover the image view is removed from the layout entirely.
            ivChapterCover?.visibility = View.GONE

        }

        if (downloadQueueItem != null && downloadQueueItem.state == DownloadQueueItemStateEnum.ON_QUEUE) {
            sDownload!!.isChecked = true;
        }
        // Tints the rounded background shape with the theme's detail color before it is set as the
        // border view's background.
        if (imBorder != null) {
            val colorResource: Int = Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround)
            val unwrappedDrawable: Drawable = Kite.drawable.get(R.drawable.shape_background_rounded_home)
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable)
            DrawableCompat.setTint(wrappedDrawable, colorResource)
            imBorder!!.setBackground(unwrappedDrawable)

        }
        // The container background uses the same theme color as the border, so the two match.
        clContainerBackground!!.setBackgroundColor(
            Kite.color.get(
                Application.instance.appData.currentTheme.productsDetailColorBackGround
            )
        )
        // The play state is set before the download switch, and setDownload must come last so its
        // listener is not fired by earlier isChecked writes.
        setPlay()
        setFavorite()
        setDownload()
    }

    /**
     * Toggles membership by checking the repository. The icon is updated at once, before the
     * background add or remove has finished.
     */
    private fun onFavoriteCheckedChanged() {
        if (MyProductRepository.hasByCatalogIdAndListId(product!!.catalogId, listId!!)) {
            onRemoveFavorite(context, product!!)
            imageFavorite(false)
        } else {
            onAddFavorite(context, product!!)
            imageFavorite(true)
        }
    }

    /**
     * true shows the checked icon and false the add icon; nothing happens if imFavorite is not
     * bound.
     */
    private fun imageFavorite(check: Boolean) {
        if (check) {
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * On the IO dispatcher, this logs the removal event, removes the product from the list, stops
     * playback of the product and stops its downloads, passing chapter id 0 and true.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onRemoveFavoriteProduct(product.catalogType, product.catalogId, product.title)
            val data = MyProductSystemService.remove(product.catalogId, listId!!, CustomerHelper.getToken())
            // Playback is stopped for the whole product, not only this chapter.
            PlayerSystemService.stopIfListen(
                product.catalogType,
                product.catalogId
            )
            DownloadBackgroundService.actionStop(
                Application.instance,
                product.catalogId,
                0L,
                true
            )
            // The toast is shown on the main thread, and only when the service reports the item as
            // removed.
            launch(Dispatchers.Main) {
                if (context != null && data.removed!!) {
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.favorite_deleted),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Logs the add event and adds the product to the current list on the IO dispatcher; a toast
     * confirms it on the main thread.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onAddFavoriteProduct(product.catalogType, product.catalogId, product.title)
            val data = MyProductSystemService.add(product.catalogId,listId!!, CustomerHelper.getToken())

            // data.added is forced with !!, so a null result throws inside this coroutine.
            launch(Dispatchers.Main) {
                if (context != null && data.added!!) {
                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.favorite_added),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Syncs the switch with login and access state. Logged in with access: checked only for
     * DOWNLOADED. Not logged in or no access: unchecked. A null item or null state leaves it
     * unchanged.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?
    ) {
        // A null chapter leaves the switch as it is.
        if (chapter == null) return
        if (CustomerHelper.isLogged()) {
            val data = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
            // canAccess is forced with !!, so a null flag throws here.
            if (data.canAccess!!) {
                if (downloadQueueItem != null) {
                    val st = downloadQueueItem.state
                    if (st != null) {
                        sDownload?.isChecked = (st == DownloadQueueItemStateEnum.DOWNLOADED)
                    }
                }
            } else {
                sDownload?.isChecked = false
            }
        } else {
            sDownload?.isChecked = false
        }

    }

    /**
     * Delivered on the main thread, so views can be touched directly. It changes only the switch
     * text, never isChecked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {

        // The state comes from the event, while the completion test below reads the queue entry
        // for this fragment's own chapter and list; both must hold for the completion text.
        val allDownloaded = event!!.state == DownloadQueueItemStateEnum.DOWNLOADED
        val allDownloadCompleted = DownloadSystemService.getQueueData(productChapter!!.catalogId, productChapter!!.chapterId, listId!!).chaptersCurrentDownloading == 0

        try {
            if (sDownload != null) {
                // Example: an event with progress 45 gives the downloading label followed by ":
                // 45%".
                sDownload!!.text = Kite.string.get(R.string.download_downloading) + ": " + event.queueItem.progress.toString() + "%"

                // On completion the progress text is replaced by the full-download text, and a
                // short toast announces that downloads are done.
                if (allDownloaded && allDownloadCompleted) {
                    sDownload!!.text = Kite.string.get(R.string.download_download_full)
                    Toast.makeText(
                            Application.instance,
                            Kite.string.get(R.string.local_notification_all_downloads_completed),
                            Toast.LENGTH_SHORT
                    ).show()
                }


            }
        } catch (exception: Exception) {
            // Any failure while building the text is printed and ignored, and the switch keeps
            // whatever text it already had.
            exception.printStackTrace()
        }
    }


    //##region FragmentVariables

    override val fragmentLayout: Int
        get() = R.layout.list_item_product_more_uplay_details

    /**
     * A transparent toolbar lets the cover and blur show through behind it.
     */
    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }
    //#endregion

    //#region LifeCycle

    override fun registerForEventBus(): Boolean {
        // Returns true, which is what the @Subscribe handler above depends on to receive download
        // events.
        return true
    }
    //endregion
}
