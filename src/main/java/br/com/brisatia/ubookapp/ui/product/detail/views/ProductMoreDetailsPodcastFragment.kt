/*
 * Shows one podcast chapter: its text, cover, date, play and subscribe buttons, and a download
 * switch. The product, chapter, list id and position come back from the arguments in
 * onGetArguments. onViewCreated then calls chapterHolder, which reads the chapter's download queue
 * entry and passes it to handleText. handleText finds every view, fills them, and runs setPlay,
 * setFavorite and setDownload in that order. The download switch is set from DownloadSystemService
 * queue data, and EventBus download events later rewrite its text with progress. The favorite
 * helpers do their service work on Dispatchers.IO and show their toasts on Dispatchers.Main.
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
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailChapterListAdapter
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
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

class ProductMoreDetailsPodcastFragment: BackStackFragment() {
    private var tvDuration: TextView? = null
    private var tvChapterDate: TextView? = null
    private var tvChapterTitle: TextView? = null
    private var ivChapterCover: ImageView? = null
    private var tvAuthor: TextView? = null
    private var tvAuthorLabel: TextView? = null
    private var tvNarrator: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var btSubscribe: Button? = null
    private var tvProductNotPurchased: TextView? = null
    private var tvProductAvailability: TextView? = null
    private var tvChapterSynopsis: TextView? = null
    private var tvReadLess: TextView? = null
    private var vReadMore: View? = null
    private var txPlay: TextView? = null
    /**
     * Index handed to AppUtil.openProduct by both play listeners; it comes from the "position"
     * argument.
     */
    private var position: Int = 0
    private var btPlay: ConstraintLayout? = null
    private var btFavorite: ConstraintLayout? = null
    private var imFavorite: ImageView? = null
    /**
     * Icon pair used by imageFavorite: the check icon when the product is in the list for listId,
     * the add icon when it is not.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new
    private var sDownload: Switch? = null
    private var imBorder: ImageView? = null
    private var clContainer: ConstraintLayout? = null
    private var btShare: ImageButton? = null

    private var adapterChapter: ProductDetailChapterListAdapter? = null
    /**
     * product, productChapter and listId are read back in onGetArguments and then force-unwrapped
     * all through the class, so they must be set before onViewCreated runs.
     */
    private var product: Product? = null
    private var productChapter: ProductChapter? = null
    private var productDetailTab: ProductDetailTabEnum? = null
    var listId: Long? = null

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_more_podcast_details
    }

    override fun registerForEventBus(): Boolean {
        return true //to download
    }

    companion object {
        /**
         * The product, chapter, list and position go in the arguments, so they are read again
         * when the system recreates the fragment.
         */
        fun newInstance(product: Product, productChapter: ProductChapter, listId: Long, adapterChapter: ProductDetailChapterListAdapter?, position: Int): ProductMoreDetailsPodcastFragment {
            // productDetailTab and adapterChapter are set on the instance only, not put in the
            // bundle.
            val fragment = ProductMoreDetailsPodcastFragment()
            fragment.productDetailTab = ProductDetailTabEnum.MORE_INFO
            fragment.arguments = Bundle().apply {
                putParcelable("product", product)
                putParcelable("productChapter", productChapter)
                putLong("listId", listId)
                putInt("position", position)
            }
            fragment.adapterChapter = adapterChapter

            return fragment
        }
    }

    /**
     * Bundle.getParcelable returns null for a missing key, but getLong and getInt return 0. So
     * listId is never null after this call, and a missing list id shows up as 0.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.getParcelable("product")
        productChapter = arguments.getParcelable("productChapter")
        listId = arguments.getLong("listId")
        position = arguments.getInt("position")
    }

    /**
     * View lookup and binding all happen in chapterHolder; showContentView runs after it, once the
     * views are filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar("")
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btShare?.setOnClickListener {
            Utils.share(
                context,
                product
            )
        }

        chapterHolder(view)
        showContentView()
    }

    /**
     * Hides the favorite button. handleText still sets its icon from the repository, but the
     * button stays out of view.
     */
    private fun setFavorite() {
        btFavorite!!.visibility = View.GONE
    }

    /**
     * Leaves quietly when the fragment has no context or there is no chapter. The switch text
     * reads "downloading" before the request goes out.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (context == null) {
            return
        }
        if (chapter == null) {
            return
        }

        sDownload?.text = Kite.string.get(R.string.download_downloading)

        // The listener does nothing, so later progress and completion reach the switch only
        // through the EventBus handler at the end of the class.
        AppUtil.downloadProduct(
            requireContext(),
            product,
            chapter.chapterId,
            false,
            "Chapter",
            listId!!,
            object : AppUtilDownloadListener {
                override fun onSuccess() {

                }

                override fun onError() {

                }
            }
        )
    }

    /**
     * Derives the switch state from the queue entry for this chapter and list, and only then
     * attaches the listener. The earlier isChecked writes therefore start no download and open no
     * dialog.
     */
    private fun setDownload() {
        val queueItem = DownloadSystemService.getQueueData(
            productChapter!!.catalogId,
            productChapter!!.chapterId,
            listId!!
        )

        val capituloBaixado =
            queueItem.state == DownloadQueueItemStateEnum.DOWNLOADED
        val nenhumCapituloSendoBaixado = queueItem.chaptersCurrentDownloading == 0

        updateForState(queueItem, productChapter)
        // The switch is on only when the chapter is DOWNLOADED and nothing else is downloading.
        // For example, state DOWNLOADED with chaptersCurrentDownloading 2 gives false, so the
        // switch stays off until the queue drains. This overrides whatever updateForState just
        // set.
        sDownload?.isChecked = capituloBaixado && nenhumCapituloSendoBaixado

        // Turning the switch on starts a download if CustomerHelper.canDownload allows it, or else
        // sends the user to the subscription screen. Turning it off asks whether to remove the
        // file.
        sDownload?.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                if (CustomerHelper.canDownload()) {
                    view.text =
                        Kite.string.get(R.string.download_download_full)
                    startProductDownload(productChapter)
                } else {
                    view.isChecked = false
                    AppUtil.goToSubscription(context)
                }
            } else {
                view.text =
                    Kite.string.get(R.string.download_download_half)
                showRemoveThisFileDialog()
            }
        }

        // Sets the label from the final checked state. Setting text does not trigger the change
        // listener.
        sDownload?.apply {
            if (isChecked) {
                text = Kite.string.get(R.string.download_download_full)
            } else {
                text = Kite.string.get(R.string.download_download_half)
            }
        }

        val customerSystemServiceCanAccessProductData =
            CustomerSystemService.canAccessProduct(
                product,
                EnvironmentUtil.checkLoginOnCanAccess()
            )

        // The switch is hidden only when access is denied and the environment does not ask for the
        // download option to show anyway. Nothing in this class makes it visible again.
        if (!EnvironmentUtil.showDownloadWhenCannotAccess() && !customerSystemServiceCanAccessProductData.canAccess) {
            sDownload?.visibility = View.GONE
        }
    }

    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(
            requireContext(),
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            {
                // Confirming removes this chapter's download only: its playback and download stop,
                // then its file is removed.
                launch(Dispatchers.IO) {
                    // Runs on Dispatchers.IO. It stops playback of this chapter and then its
                    // download, both before the files are removed.
                    PlayerSystemService.stopIfListenChapter(product!!.catalogType, product!!.catalogId, productChapter!!.chapterId)
                    DownloadBackgroundService.actionStop(Application.instance, product!!.catalogId, productChapter!!.chapterId, false)
                    MyProductSystemService.removeFilesByProductAndChapter(product, productChapter)
                }
            },
            {
                // Keeping the file sets the switch back from the queue, with no listener while it
                // changes, so no download starts.
                sDownload?.setOnCheckedChangeListener(null)
                setDownload()
            }
        )
    }

    /**
     * Two branches. In a licence-only app, access alone decides between a working play button and
     * the "not purchased" text. Otherwise the play button is always wired, and the subscribe
     * button depends on whether a subscription is active.
     */
    private fun setPlay() {
        if (EnvironmentUtil.isLicenceOnlyApp()) {
            val data = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
            if (data.canAccess) {
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    txPlay?.text = Kite.string.get(R.string.product_details_listen)
                } else {
                    txPlay?.text = Kite.string.get(R.string.product_details_read)
                }
                // Opens the product with preview false, since access was already granted above.
                btPlay?.setOnClickListener(View.OnClickListener { v ->
                    AppUtil.openProduct(
                        v!!.context,
                        product,
                        position,
                        false,
                        listId!!,
                        true,
                        "Details",
                        null
                    )
                })
                btSubscribe?.visibility = View.GONE
                tvProductNotPurchased?.visibility = View.GONE
            } else {
                btSubscribe?.visibility = View.GONE
                btPlay?.visibility = View.GONE
                tvProductNotPurchased?.visibility = View.VISIBLE
            }
        } else {
            if (ProductHelper.getProductMediaType(product) == "listen") {
                // With a preview required, the label says preview, and subscribe and "not
                // purchased" keep the GONE state handleText gave them.
                if (CustomerHelper.needUsePreview(product)) {
                    txPlay?.text =
                        Kite.string.get(R.string.product_details_listen_preview)
                } else {
                    txPlay?.text = Kite.string.get(R.string.product_details_listen)
                    btSubscribe?.visibility = View.GONE
                    tvProductNotPurchased?.visibility = View.GONE
                }
            } else {
                txPlay?.text = Kite.string.get(R.string.product_details_read)
            }

            // needUsePreview is checked again at click time, so the open call follows the
            // customer's state when tapped, not when the screen was built.
            btPlay?.setOnClickListener { v ->
                val needUsePreview = CustomerHelper.needUsePreview(
                    product
                )
                AppUtil.openProduct(
                    v!!.context,
                    product,
                    position,
                    needUsePreview,
                    listId!!,
                    true,
                    "Details",
                    null
                )
            }

            // This runs after the media-type branch, so it decides subscribe's final visibility.
            // For example, a "listen" product with no preview sets subscribe to GONE, but an
            // inactive subscription then makes it VISIBLE again.
            if (CustomerHelper.subscriptionActive()) {
                btSubscribe?.visibility = View.GONE
            } else {
                btSubscribe?.visibility = View.VISIBLE
                btSubscribe?.setTextColor(
                    Kite.color.get(
                        Application.instance.appData.getCurrentTheme().buttonTextColor
                    )
                )
                // Tints the button background and sets its text color from the current theme, so
                // subscribe follows the app theme and not the layout colors.
                ViewCompat.setBackgroundTintList(
                    btSubscribe!!, ColorStateList.valueOf(
                        Kite.color.get(
                            Application.instance.appData.getCurrentTheme()
                                .buttonBackgroundColor
                        )
                    )
                )
                btSubscribe!!.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        AppUtil.goToSubscription(v.context)
                    }
                })
            }
        }
    }

    /**
     * Runs only when product is set. The queue entry is looked up by the product's catalogId, the
     * chapter id and listId, then passed to handleText as its state.
     */
    private fun chapterHolder(view: View) {
        product?.let { catalogId ->
            val queueItem = DownloadSystemService.getQueueData(
                catalogId.catalogId,
                productChapter!!.chapterId,
                listId!!
            )

            with(this.productChapter) {
                this?.let { it1 -> handleText(it1, view, queueItem) }
            }
        }
    }

    /**
     * Every view field is looked up here before use. setPlay, setFavorite and setDownload at the
     * end rely on btPlay, btSubscribe, btFavorite and sDownload already being found, so those
     * calls must stay after the lookups.
     */
    private fun handleText(chapter: ProductChapter, view: View, state: DownloadQueueItem?) {
        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        tvDuration = view.findViewById(R.id.tvDuration)
        tvChapterDate = view.findViewById(R.id.tvDate)
        tvChapterTitle = view.findViewById(R.id.tvTitle)
        ivChapterCover = view.findViewById(R.id.imProductCover)
        imBorder = view.findViewById(R.id.imBorder)
        clContainer = view.findViewById(R.id.clContainer)

        btPlay = view.findViewById(R.id.btPlay)
        btFavorite = view.findViewById(R.id.btFavorite)
        imFavorite = view.findViewById(R.id.imFavorite)

        // The favorite icon reflects whether the repository holds this catalogId in the list given
        // by listId.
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

        UtilKotlin.synopsisView(
            context,
            tvChapterSynopsis!!,
            tvReadLess!!,
            productChapter!!.synopsis,
            vReadMore!!
        );

        sDownload = view.findViewById(R.id.sDownload)

        // Each label string has its "%s" placeholder removed, so it shows as a bare label with the
        // value in the separate text view.
        tvAuthorLabel!!.text = Kite.string.get(R.string.product_details_activity_author)
            .replace("%s", "")
        tvPublisherLabel!!.text = Kite.string.get(R.string.product_details_activity_publisher)
            .replace("%s", "")
        tvAuthor!!.text = product?.author
        tvPublisher!!.text = product?.publisher
        // This placeholder is overwritten with the narrator for "listen" products and hidden for
        // every other type.
        tvNarrator!!.text = Kite.string.get(R.string.product_details_activity_author)

        // A duration of 0 or less hides the field with INVISIBLE, which keeps its layout space,
        // unlike the GONE used elsewhere.
        if (chapter.duration > 0) {
            tvDuration?.text = UIUtil.getFormattedDuration(chapter.duration)
        } else {
            tvDuration!!.visibility = View.INVISIBLE
        }

        // These start hidden; setPlay, called at the end of this method, decides which of them to
        // show.
        tvProductNotPurchased!!.visibility = View.GONE
        tvProductAvailability!!.visibility = View.GONE
        btSubscribe!!.visibility = View.GONE

        //Apenas listen tem campo NARRATOR
        if (ProductHelper.getProductMediaType(product) == "listen") {
            tvNarrator?.visibility = View.VISIBLE
            // A "listen" product with no narrator leaves the field empty.
            tvNarrator?.text = product?.narrator

            tvNarratorLabel?.text = Kite.string.get(R.string.product_details_activity_narrator)
                .replace("%s", "")
        } else {
            tvNarratorLabel?.visibility = View.GONE
            tvNarrator?.visibility = View.GONE
        }

        tvChapterTitle?.text = chapter.title
        tvChapterTitle?.contentDescription = chapter.title

        // The locale's short date pattern is widened to a four-digit year. For example, "M/d/yy"
        // becomes "M/d/yyyy". If the locale's formatter is not a SimpleDateFormat, the date view
        // is left unset.
        val df = DateFormat.getDateInstance(DateFormat.SHORT)
        if (df is SimpleDateFormat) {
            val smpl = df
            var pattern = smpl.toPattern()
            pattern = pattern.replace("yy", "yyyy")
            smpl.applyPattern(pattern)
            smpl.format(chapter.pubDate)

            tvChapterDate?.text = smpl.format(chapter.pubDate)
        }

        // The synopsis view shows only for a non-null, non-empty synopsis. UtilKotlin.synopsisView
        // above has already set up its read more and read less controls.
        if (chapter.synopsis != null && chapter.synopsis.isNotEmpty()) {
            tvChapterSynopsis?.visibility = View.VISIBLE
        } else {
            tvChapterSynopsis?.visibility = View.GONE
        }

        // With no cover image the view is removed. Otherwise Coil loads the URL from
        // AppUtil.getProductUrl into the view asynchronously, and the view keeps its layout
        // content until the image arrives.
        if (chapter.coverImage == null || chapter.coverImage.isEmpty()) {
            ivChapterCover?.visibility = View.GONE
        } else if (context != null && ivChapterCover != null) {
            val url = AppUtil.getProductUrl(
                product!!,
                chapter
            )
            val imageLoader = Coil.imageLoader(ivChapterCover!!.context)
            val request = ImageRequest.Builder(ivChapterCover!!.context)
                .data(url)
                .target(ivChapterCover!!)
                .build()
            imageLoader.enqueue(request)
        }

        // ON_QUEUE turns the switch on before its listener exists. setDownload, called last, sets
        // the checked state again from the queue.
        if (state != null) {
            if (state.state == DownloadQueueItemStateEnum.ON_QUEUE) {
                sDownload!!.isChecked = true
            }
        }

        // The rounded background shape is tinted with the theme's detail background color, and the
        // same color is used for the container below, so the border and the container match.
        if (imBorder != null) {
            val colorBackground = Kite.color.get(
                Application.instance.appData.getCurrentTheme().productsDetailColorBackGround
            )

            val background: Drawable =
                Kite.drawable.get(
                    R.drawable.shape_background_rounded_home
                )
            DrawableCompat.setTint(DrawableCompat.wrap(background), colorBackground)
            imBorder!!.background = background
        }

        clContainer?.setBackgroundColor(
            Kite.color.get(
                Application.instance.appData.getCurrentTheme().productsDetailColorBackGround
            )
        )

        setPlay()
        setFavorite()
        setDownload()
    }

    /**
     * Toggles based on what MyProductRepository reports now. The icon changes right away, before
     * the IO work finishes.
     */
    private fun onFavoriteCheckedChanged() {
        if(MyProductRepository.hasByCatalogIdAndListId(product!!.catalogId, listId!!)) {
            onRemoveFavorite(context, product!!)
            imageFavorite(false)
        } else {
            onAddFavorite(context, product!!)
            imageFavorite(true)
        }
    }

    /**
     * true shows the "in list" icon, false the "add" icon; the view being null does nothing.
     */
    private fun imageFavorite(check: Boolean) {
        if (check) {
            imFavorite?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imFavorite?.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * On IO it logs the analytics event, removes the product from listId with the customer token,
     * stops playback of the product, and stops its downloads. Chapter 0 and true are passed to
     * actionStop, where the remove-file dialog passes the chapter id and false.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onRemoveFavoriteProduct(
                product.catalogType,
                product.catalogId,
                product.title
            )

            val data = MyProductSystemService.remove(
                product.catalogId,
                listId!!,
                CustomerHelper.getToken()
            )

            PlayerSystemService.stopIfListen(
                product.catalogType,
                product.catalogId
            )

            DownloadBackgroundService.actionStop(
                Application.instance,
                product.catalogId,
                0,
                true
            )

            // The toast shows only when the service reports removal and a context was passed in.
            // It uses the application instance, not the fragment context.
            launch(Dispatchers.Main) {
                if (context != null) {
                    if (data.removed) {
                        Toast.makeText(
                            Application.instance,
                            Kite.string.get(R.string.favorite_deleted),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Same pattern as onRemoveFavorite, but without the player and download steps; the toast
     * follows data.added.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onAddFavoriteProduct(
                product.catalogType,
                product.catalogId,
                product.title
            )

            val data = MyProductSystemService.add(
                product.catalogId,
                listId!!,
                CustomerHelper.getToken()
            )

            launch(Dispatchers.Main) {
                if (context != null) {
                    if (data.added) {
                        Toast.makeText(
                            Application.instance,
                            Kite.string.get(R.string.favorite_added),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Logged-in customers with access get the switch on only when the queue state is DOWNLOADED. A
     * null item or null state leaves the switch as it was, and no login or no access turns it off.
     */
    private fun updateForState(
        downloadQueueItem: DownloadQueueItem?,
        chapter: ProductChapter?
    ) {
        if (chapter == null) {
            return
        }

        if (CustomerHelper.isLogged()) {
            val customerSystemServiceCanAccessProductData =
                CustomerSystemService.canAccessProduct(
                    product,
                    EnvironmentUtil.checkLoginOnCanAccess()
                )

            if (customerSystemServiceCanAccessProductData!!.canAccess) {
                if (downloadQueueItem != null && downloadQueueItem!!.state != null) {
                    sDownload?.isChecked = (downloadQueueItem!!.state == DownloadQueueItemStateEnum.DOWNLOADED)
                }
            } else {
                sDownload?.isChecked = false
            }
        } else {
            sDownload?.isChecked = false
        }
    }

    /**
     * Runs on the main thread because it writes to the switch. It reads the event's state and
     * progress, and rechecks the queue for this chapter and list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
        event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?
    ) {
        val capituloBaixado =
            event!!.state == DownloadQueueItemStateEnum.DOWNLOADED
        val nenhumCapituloSendoBaixado = DownloadSystemService.getQueueData(
            productChapter!!.catalogId,
            productChapter!!.chapterId,
            listId!!
        ).chaptersCurrentDownloading == 0

        try {
            if (sDownload != null) {
                // Progress is appended as a percentage. For example, progress 45 gives the
                // downloading string followed by ": 45%".
                sDownload!!.text = Kite.string.get(R.string.download_downloading) + ": " + event.queueItem.progress.toString() + "%"

                // Completion needs both the event's DOWNLOADED state and an empty queue; only then
                // do the label and toast switch to "all downloads completed". The checked state is
                // not changed here.
                if (capituloBaixado && nenhumCapituloSendoBaixado) {
                    sDownload!!.text = Kite.string.get(R.string.download_download_full)

                    Toast.makeText(
                        Application.instance,
                        Kite.string.get(R.string.local_notification_all_downloads_completed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            // Only the view updates are inside the try; the queue lookup above it is not.
            e.printStackTrace()
        }
    }
}
