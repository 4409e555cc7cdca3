/*
 * Shows the chapters of one product as rows in a RecyclerView, each with title, duration and date
 * text, an optional HTML synopsis, a rounded cover image, download controls and an access badge.
 * Podcast products get a square-cover layout and have row clicks gated by chapter access; other
 * products forward every click. Binding fills text and cover first, then chapterHolder looks up
 * the chapter's download-queue entry and passes it to the state, text, click and badge steps in
 * that order, so later steps overwrite earlier text. Subclasses can swap the row layout and the
 * text and icon colours through the open properties.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * The product, listId and the reference objects are shared by every row: listId and the product's
 * catalog id, type and engine identify the queue entry, and the references are forwarded unchanged
 * to each download request.
 */
open class ChapterListAdapter(protected val context: Context?, private val product: Product, private val productChapterList: ArrayList<ProductChapter>?,
                              private val listId: Long, private val refAction: ReferenceAction?, private val refScreen: ReferenceScreen?,
                              private val refSearch: ReferenceSearch?, private val refActionForSubscription: ReferenceAction?,
                              private val refScreenForSubscription: ReferenceScreen?) : RecyclerView.Adapter<ChapterListAdapter.ViewHolder>() {
    /**
     * Receives row clicks and long clicks; while null, taps are consumed or dropped without
     * effect.
     */
    var listener: ChapterListListener? = null

    /**
     * Holds one row's views; each field is null when the inflated layout lacks that id, so uses
     * with ?. skip it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var btAddToQueue: ImageView? = itemView.findViewById(R.id.btAddToQueue)
        internal var btStopDownload: ImageView? = itemView.findViewById(R.id.btStopDownload)
        internal var clStopDownload: ConstraintLayout? = itemView.findViewById(R.id.clStopDownload)
        internal var ivDownloadSuccess: ImageView? = itemView.findViewById(R.id.ivDownloadSuccess)
        internal var tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapterTitle)
        internal var tvChapterInfo: TextView? = itemView.findViewById(R.id.tvChapterInfo)
        internal var tvChapterSynopsis: TextView? = itemView.findViewById(R.id.tvChapterSynopsis)
        internal var ivChapterCover: ImageView? = itemView.findViewById(R.id.ivChapterCover)
        internal var tvChapterDate: TextView? = itemView.findViewById(R.id.tvChapterDate)
        internal var ivCircle: ImageView? = itemView.findViewById(R.id.ivCircle)
        internal var txMembership: TextView? = itemView.findViewById(R.id.txMembership)
        internal var ivShare: ImageView? = itemView.findViewById(R.id.ivShare)

        /**
         * Colours are read from the open getters once, when the holder is created, so an override
         * applies to every row built by that adapter.
         */
        init {
            tvChapterTitle?.setTextColor(tvTitleColor)
            tvChapterInfo?.setTextColor(tvInfoColor)
            tvChapterSynopsis?.setTextColor(tvSynopsisColor)
            btAddToQueue?.contentDescription = Kite.string.get(R.string.accessibility_button_download)
            btStopDownload?.contentDescription = Kite.string.get(R.string.accessibility_button_Stop_download)
            btAddToQueue?.drawable?.setColorFilter(PorterDuffColorFilter(btAddToQueueColor, PorterDuff.Mode.SRC_ATOP))
            btStopDownload?.drawable?.setColorFilter(PorterDuffColorFilter(btStopDownloadQueueColor, PorterDuff.Mode.SRC_ATOP))
            // The position is read at click time, not bind time, so the chapter matches the row's
            // current place in the list.
            itemView.setOnClickListener { v ->
                productChapterList?.let { chapterList ->
                    val productChapter = chapterList[absoluteAdapterPosition]

                    // For podcasts a tap on a chapter the customer cannot access is ignored; other
                    // product types always forward the tap.
                    if (ProductHelper.isPodcastType(product)) {
                        if (CustomerSystemService.canAccessProductChapter(product, productChapter).canAccess) {
                            listener?.onClick(v, productChapter, absoluteAdapterPosition)
                        }
                    } else {
                        listener?.onClick(v, productChapter, absoluteAdapterPosition)
                    }
                }
            }

            // Returning true consumes the long press; false for a locked podcast chapter or a null
            // list lets the system treat it as unhandled.
            itemView.setOnLongClickListener { v ->
                productChapterList?.let { chapterList ->
                    val productChapter = chapterList[absoluteAdapterPosition]

                    if (ProductHelper.isPodcastType(product)) {
                        if (CustomerSystemService.canAccessProductChapter(product, productChapter).canAccess) {
                            listener?.onLongClick(v, productChapter, absoluteAdapterPosition)
                            true
                        } else {
                            false
                        }
                    } else {
                        listener?.onLongClick(v, productChapter, absoluteAdapterPosition)
                        true
                    }
                } ?: false
            }
        }
    }

    /**
     * Layout choice goes through itemLayout so a subclass can supply its own row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = itemLayout
        val view = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)

        return ViewHolder(view)
    }

    /**
     * Podcast rows use the podcast layout and every other product type uses the standard chapter
     * layout.
     */
    protected open val itemLayout: Int
        get() {
            return if (ProductHelper.isPodcastType(product)) {
                R.layout.list_item_chapter_podcast
            } else {
                R.layout.list_item_chapter
            }
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so RecyclerView never binds then and the !!
        // holds.
        productChapterList!!.let {
            val productChapter = it[position]
            holder.tvChapterTitle?.text = productChapter.getTitle()
            // Duration is stored in seconds and converted to milliseconds for the formatter, e.g.
            // 90 s becomes 90000 ms.
            val time = AppUtil.toClockTimestampInSecondsFormatHourMinute(productChapter.getDuration() * 1000L)
            // This duration-plus-date text is a default; handleText, run later from chapterHolder,
            // replaces it whenever the chapter has a duration or an active queue state.
            val durationTimeComposite = String.format(Kite.string.get(R.string.duration_composite), time,
                    DateFormat.getDateInstance(DateFormat.LONG).format(productChapter.getPubDate()))
            holder.tvChapterInfo?.text = durationTimeComposite
            val synopsis = productChapter.getSynopsis()
            // A null or empty synopsis hides the view with GONE, so it takes no space and a
            // recycled row does not keep the previous chapter's synopsis.
            synopsis?.let {
                if (it.isNotEmpty()) {
                    holder.tvChapterSynopsis?.visibility = View.VISIBLE
                    holder.tvChapterSynopsis?.text = Html.fromHtml(productChapter.getSynopsis(), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    holder.tvChapterSynopsis?.visibility = View.GONE
                }
            } ?: run {
                holder.tvChapterSynopsis?.visibility = View.GONE
            }

            // A null or empty cover name hides the cover, and in that case no share listener is
            // set on this pass.
            productChapter.getCoverImage()?.let { image ->
                if (image.isNotEmpty()) {
                    holder.ivChapterCover?.visibility = View.VISIBLE

                    val imageURL: String?
                    val rounded: Int

                    // Podcasts request a square image sized by one dimension; other products
                    // request a rectangle with separate width and height.
                    if (ProductHelper.isPodcastType(product)) {
                        val width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()

                        imageURL = AppUtil.getImageUrlFromNameAndSize(
                                catalogId = product.getCatalogId(),
                                catalogType = product.getCatalogType(),
                                imageName = productChapter.getCoverImage(),
                                size = width
                        )

                        rounded = context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner_for_podcast)

                        val layoutParams = holder.ivChapterCover?.layoutParams

                        // Tablets show the cover at full dimension size; phones use half, with
                        // integer division, e.g. 201 px becomes 100 px.
                        if (Application.instance.appData.isTablet) {
                            layoutParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                            layoutParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                            holder.ivChapterCover?.layoutParams = layoutParams

                        } else {
                            layoutParams?.height = Kite.dimension.get(R.dimen.cover_square_image_size).toInt() / 2
                            layoutParams?.width = Kite.dimension.get(R.dimen.cover_square_image_size).toInt() / 2
                            holder.ivChapterCover?.layoutParams = layoutParams
                        }


                    } else {
                        // Non-podcast branch: the rectangular width and height go into both the
                        // image URL and the view size.
                        val width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                        val height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()

                        imageURL = AppUtil.getImageUrlFromNameAndSize(
                                catalogId = product.getCatalogId(),
                                catalogType = product.getCatalogType(),
                                imageName = productChapter.getCoverImage(),
                                width = width,
                                height = height
                        )

                        rounded = context!!.resources.getDimensionPixelOffset(R.dimen.chapter_cover_image_rounded_corner)

                        val layoutParams = holder.ivChapterCover?.layoutParams

                        // Same tablet/phone rule for the rectangle: phones halve each side
                        // separately.
                        if (Application.instance.appData.isTablet) {
                            layoutParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                            layoutParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
                            holder.ivChapterCover?.layoutParams = layoutParams
                        } else {
                            layoutParams?.height = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt() / 2
                            layoutParams?.width = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt() / 2
                            holder.ivChapterCover?.layoutParams = layoutParams
                        }
                    }
                    // Sharing uses the product and the chapter captured at this bind, so the
                    // listener is replaced on each rebind.
                    holder.ivShare?.setOnClickListener { _ ->
                        Utils.shareChapter(context, product, productChapter)
                    }
                    // The load runs asynchronously into the cover view; the same grey-tinted
                    // placeholder is shown while loading and on failure, and corners are rounded
                    // by the dimension chosen above.
                    holder.ivChapterCover?.let {
                        val loader = SingletonImageLoader.get(it.context)
                        val request = ImageRequest.Builder(it.context)
                            .data(imageURL)
                            .target(it)
                            .apply {
                                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                                error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                                transformations(RoundedCornersTransformation(rounded.toFloat()))
                            }
                            .build()
                        loader.enqueue(request)
                    }
                } else {
                    holder.ivChapterCover?.visibility = View.GONE
                }
            } ?: kotlin.run {
                holder.ivChapterCover?.visibility = View.GONE
            }
            // Runs after the cover and text setup so its download-state text can overwrite the
            // default info line.
            chapterHolder(holder, position)
        }
    }

    /**
     * One queue lookup per bind; the same DownloadQueueItem (possibly null) feeds both the icon
     * state and the info text.
     */
    private fun chapterHolder(viewHolder: ViewHolder, position: Int) {
        val chapter = productChapterList!![position]
        val downloadQueueItem: DownloadQueueItem? = DownloadQueueSystemService.getByCatalogItem(product.getCatalogId(),
                product.getCatalogType(), chapter.getChapterId(), listId, product.getEngine())

        updateForState(downloadQueueItem, chapter, viewHolder)
        handleText(chapter, viewHolder, downloadQueueItem)
        handleSetOnClickListener(chapter, viewHolder)
        showAccessRestriction(viewHolder, chapter)
    }

    /**
     * Chooses which of the three download controls is visible; queue state applies only to a
     * logged-in customer with product access, everyone else falls through to the stored download
     * flag.
     */
    private fun updateForState(downloadQueueItem: DownloadQueueItem?, chapter: ProductChapter?,
                               holder: ViewHolder?) {
        chapter?.let { chapter ->
            holder?.let { holder ->
                if (CustomerHelper.isLogged() && CustomerSystemService.canAccessProduct(product).getCanAccess()) {
                    downloadQueueItem?.let {
                        // The return exits updateForState itself, since let is inline, so a null
                        // state leaves the controls as they were.
                        val state = it.getState() ?: return
                        when (state) {
                            // NOT_ON_QUEUE falls out of the when and is handled by the stored-flag
                            // check at the end.
                            DownloadStateEnum.NOT_ON_QUEUE -> {
                                // Not queued: fall back to the stored download state below
                            }
                            // Queued, processing and downloading all show the stop control; the
                            // return skips the stored-flag fallback.
                            DownloadStateEnum.ON_QUEUE -> {
                                hideAllViews(holder)
                                holder.clStopDownload?.visibility = View.VISIBLE
                                return
                            }
                            DownloadStateEnum.PROCESSING -> {
                                hideAllViews(holder)
                                holder.clStopDownload?.visibility = View.VISIBLE
                                return
                            }
                            DownloadStateEnum.DOWNLOADING -> {
                                hideAllViews(holder)
                                holder.clStopDownload?.visibility = View.VISIBLE
                                return
                            }
                            DownloadStateEnum.DOWNLOADED -> {
                                hideAllViews(holder)
                                holder.ivDownloadSuccess?.visibility = View.VISIBLE
                                return
                            }
                            // Failed and partial downloads show the add button again, so tapping
                            // it calls DownloadSystemService.download once more.
                            DownloadStateEnum.ERROR,
                            DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                                hideAllViews(holder)
                                holder.btAddToQueue?.visibility = View.VISIBLE
                                return
                            }
                        }
                    }
                }

                // Reached when no queue item applies: the saved chapter record decides, and a
                // missing record counts as not downloaded.
                hideAllViews(holder)
                val myProductChapter = MyProductChapterRepository.findByChapterId(chapter.getChapterId())

                if (myProductChapter != null && myProductChapter.getDownloaded()) {
                    holder.ivDownloadSuccess?.visibility = View.VISIBLE
                } else {
                    holder.btAddToQueue?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the controls' space in the layout, so switching between them does not shift
     * the row.
     */
    private fun hideAllViews(holder: ViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    /**
     * Wires the add and stop controls; only one of them is visible at a time, as set by
     * updateForState.
     */
    private fun handleSetOnClickListener(chapter: ProductChapter, holder: ViewHolder) {
        holder.btAddToQueue?.setOnClickListener { _ ->
            DownloadSystemService.download(context!!, product, chapter.getChapterId(), "Chapter",
                    listId, refAction, refScreen, refSearch, refActionForSubscription, refScreenForSubscription,
                    object : DownloadSystemServiceDownloadListener {
                        // Both callbacks are empty, so this adapter does not redraw the row when
                        // the request finishes.
                        override fun onSuccess() {
                        }

                        override fun onError() {
                        }
                    })
        }

        // The queue id is looked up at bind time and captured; the stop tap uses that value, not a
        // fresh lookup.
        val downloadQueueId: String? = DownloadQueueSystemService.getByCatalogItem(product.getCatalogId(), product.getCatalogType(),
                chapter.getChapterId(), listId, product.getEngine()).getId()

        holder.clStopDownload?.setOnClickListener { _ ->
            DownloadBackgroundService.actionStop(context!!, downloadQueueId!!)
        }
    }

    /**
     * A null list counts as empty, which keeps binding from running.
     */
    override fun getItemCount(): Int {
        return productChapterList?.size ?: 0
    }

    /**
     * Maps the access-type string to a badge label; each of the three known values shows the
     * circle and label, any other value hides both with GONE so recycled rows lose an old badge.
     */
    private fun showAccessRestriction(viewHolder: ChapterListAdapter.ViewHolder, productChapter: ProductChapter) {
        when (CustomerSystemService.podcastChapterAccessType(product, productChapter)) {
            "member-access" -> {
                viewHolder.txMembership?.text = Kite.string.get(R.string.product_details_podcast_for_members_label)
                viewHolder.ivCircle?.visibility = View.VISIBLE
                viewHolder.txMembership?.visibility = View.VISIBLE
            }
            "subscriber-access" -> {
                viewHolder.txMembership?.text = Kite.string.get(R.string.product_details_podcast_for_subscribers_label)
                viewHolder.ivCircle?.visibility = View.VISIBLE
                viewHolder.txMembership?.visibility = View.VISIBLE
            }
            "member-and-subscriber-access" -> {
                viewHolder.txMembership?.text = Kite.string.get(R.string.product_details_podcast_for_subscribers_or_members_label)
                viewHolder.ivCircle?.visibility = View.VISIBLE
                viewHolder.txMembership?.visibility = View.VISIBLE
            }
            else -> {
                viewHolder.ivCircle?.visibility = View.GONE
                viewHolder.txMembership?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the date and title, then the info line: active queue states get status text and return
     * early, and otherwise the line shows the chapter's duration.
     */
    private fun handleText(item: ProductChapter, holder: ViewHolder, state: DownloadQueueItem?) {
        val sdf = DateFormat.getDateInstance(DateFormat.LONG)
        // getDateInstance is declared as DateFormat, so the date label is set only when the
        // instance is a SimpleDateFormat; otherwise it keeps its previous text.
        if (sdf is SimpleDateFormat) {
            sdf.format(item.getPubDate())
            holder.tvChapterDate?.text = sdf.format(item.getPubDate())
        }
        // The title is rendered from HTML as a spannable, while the content description gets the
        // raw title string.
        holder.tvChapterTitle?.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        holder.tvChapterTitle?.contentDescription = item.getTitle()

        state?.let {
            if (it.getState() === DownloadStateEnum.ON_QUEUE) {
                // If downloads may run on any network the queued text is shown; otherwise the
                // waiting-for-wifi text is shown.
                if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                }
                return
            } else if (it.getState() === DownloadStateEnum.PROCESSING) {
                if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_download_initializing)
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                }
                return
            } else if (it.getState() === DownloadStateEnum.DOWNLOADING) {
                // Progress appears both as text and as a circle painted on the stop button from
                // the same progress value.
                holder.tvChapterInfo?.text = Kite.string.get(R.string.my_product_chapter_state_type_downloading, it.getProgress().toString())
                UtilKotlin.paintCircleImage(holder.btStopDownload!!, it.getProgress(),
                    R.color.grey_600, context!!)
                return
            } else if (it.getState() === DownloadStateEnum.ERROR) {
                holder.tvChapterInfo?.text = Kite.string.get(R.string.my_product_chapter_state_type_error,
                        it.getErrorMessage() ?: "")
                return
            }
        }

        // Podcasts with a publication date show the formatted duration alone; podcasts without a
        // date use the non-podcast branch below.
        if (ProductHelper.isPodcastType(product) && item.getPubDate() != null) {
            // A zero or negative duration hides the info line with INVISIBLE, keeping its space.
            if (item.getDuration() > 0) {
                val durationFormatted = UIUtil.getFormattedDuration(item.getDuration())
                holder.tvChapterInfo?.text = durationFormatted

                val date = item.getPubDate()
                DateFormat.getDateInstance(DateFormat.LONG).format(date)
                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }
        } else {
            // Non-podcast duration goes through the same seconds-to-milliseconds conversion as
            // onBindViewHolder, e.g. 3600 s becomes 3600000 ms, inserted into the duration
            // template.
            if (item.getDuration() > 0) {
                val time = AppUtil.toClockTimestampInSecondsFormatHourMinute(item.getDuration() * 1000L)
                val durationAux = String.format(Kite.string.get(R.string.duration), time)
                holder.tvChapterInfo?.text = durationAux
                holder.tvChapterInfo?.visibility = View.VISIBLE
            } else {
                holder.tvChapterInfo?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Open so subclasses can recolour the row; the title follows the current theme's text colour,
     * resolved each time the getter is read.
     */
    protected open val tvTitleColor: Int
        get() = Kite.color.get(Application.instance.appData.currentTheme.textColor)

    /**
     * Info, synopsis and both download icons default to the same grey.
     */
    protected open val tvInfoColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val tvSynopsisColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val btAddToQueueColor: Int
        get() = Kite.color.get(R.color.grey_500)

    protected open val btStopDownloadQueueColor: Int
        get() = Kite.color.get(R.color.grey_500)

    /**
     * Open colour for the downloaded icon, defaulting to green.
     */
    protected open val ivDownloadSuccessColor: Int
        get() = Kite.color.get(R.color.green_600)
}
