/*
 * Shows the chapters of one product as RecyclerView rows and routes taps on each row to playback,
 * a subscription screen, or download and delete actions. Every row's layout is chosen from the
 * product's content type. Each bind runs chapterHolder, which reads the chapter's download queue
 * entry once and hands that same entry to updateForState, which picks the download control, and to
 * handleText, which fills the title, date, synopsis, cover and info line. Stopping and removing
 * downloads run on Dispatchers.IO through the adapter's own coroutine scope, post EventBus events
 * so listeners elsewhere can refresh, and then switch back to the main thread to update the UI.
 */
package br.com.brisatia.ubookapp.ui.product.detail.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedBy
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.listener.AppUtilDownloadListener
import br.com.brisatia.ubookapp.listener.ProductDetailsListener
import br.com.brisatia.ubookapp.model.DownloadQueueItem
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * listData is what the rows show and what gets counted. listId and adapterChapter are only passed
 * on to the AppUtil open, download and action calls. The adapter is its own CoroutineScope, so the
 * click handlers and removeFiles can call launch directly.
 */
class ProductDetailChapterListAdapter(
    private val context: Context,
    val product: Product,
    var listData: ArrayList<ProductDetailsDataItem>?,
    val listId: Long,
    var chapterList: ArrayList<ProductChapter?>,
    private var adapterChapter: ProductDetailChapterListAdapter?,
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    private var widthMeasureSpec: Int = 0
    /**
     * Holds the screen density as a scale factor, recomputed on every bind; for example, 480 dpi /
     * 160 gives 3.0.
     */
    private var densityDpiScreen: Float = 0.0f
    private var listener: ProductDetailsListener? = null
    /**
     * Becomes true once the final position has been bound; nothing in this class sets it back to
     * false.
     */
    var isLastItem = false

    /**
     * The scope uses only the main dispatcher, so a bare launch runs on the UI thread; the
     * launches that pass Dispatchers.IO override it.
     */
    override val coroutineContext = Dispatchers.Main

    /**
     * The listener is optional; every click path checks it for null before calling it.
     */
    fun setListener(listener: ProductDetailsListener) {
        this.listener = listener
    }

    /**
     * viewType is ignored, and the product is fixed for the adapter's lifetime, so all rows share
     * one layout. "uplay" gets the image layout. audiobook, newsstand, ebook and abridgment get
     * the plain chapter layout. Any other string, including an unrecognised one, gets the podcast
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contentType = ProductHelper.getContentTypeFromCatalogType(product.catalogType)
        val v = when (contentType) {
            "audiobook" -> LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            "newsstand" -> LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            "uplay" -> LayoutInflater.from(parent.context).inflate(getLayoutForChapterImage(), parent, false)
            "ebook" -> LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            "abridgment" -> LayoutInflater.from(parent.context).inflate(getLayoutForChapter(), parent, false)
            else -> LayoutInflater.from(parent.context).inflate(getLayoutForChapterPodcast(), parent, false)
        }
        return ChapterViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows rather than an exception.
        return listData?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hold = holder as ChapterViewHolder
        chapterHolder(hold, position)

        // With five items, binding position 4 sets the flag.
        if (position == itemCount - 1) {
            isLastItem = true
        }
    }

    /**
     * Every view is looked up as nullable, so an id missing from the inflated layout leaves its
     * field null and the ?. calls skip it. ivDownloadSuccess and btStopDownload are dereferenced
     * with !!, so each layout used must contain both.
     */
    inner class ChapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val tvChapterDate: TextView? = itemView.findViewById(R.id.tvChapterDate)
        val tvChapterTitle: TextView? = itemView.findViewById(R.id.tvChapterTitle)
        val tvChapterInfo: TextView? = itemView.findViewById(R.id.tvChapterInfo)
        val btAddToQueue: ImageView? = itemView.findViewById(R.id.btAddToQueue)
        val btStopDownload: ImageView? = itemView.findViewById(R.id.btStopDownload)
        val clStopDownload: ConstraintLayout? = itemView.findViewById(R.id.clStopDownload)
        val ivDownloadSuccess: ImageView? = itemView.findViewById(R.id.ivDownloadSuccess)
        val tvChapterSynopsis: TextView? = itemView.findViewById(R.id.tvChapterSynopsis)
        val tvReadLess: TextView? = itemView.findViewById(R.id.tvReadLess)
        var ivChapterCover: ImageView? = itemView.findViewById(R.id.ivChapterCover)
        val ivChapterCoverPlay: ImageView? = itemView.findViewById(R.id.ivChapterCoverPlay)
        val ivChapterCoverPlayWithoutImage: ImageView? = itemView.findViewById(R.id.ivChapterCoverPlayWithoutImage)
        val viewImage: View? = itemView.findViewById(R.id.viewImage)


        /**
         * These listeners are attached once per holder and read adapterPosition only when fired,
         * so they follow the holder through recycling without being set again on bind.
         */
        init {

            btAddToQueue?.setContentDescription(Kite.string[R.string.acessibility_button_download])

            btStopDownload?.setContentDescription(Kite.string[R.string.acessibility_button_Stop_download])

            // Tapping the downloaded tick opens a confirmation dialog for deleting this row's
            // files. The size check keeps a stale position from indexing past the list.
            ivDownloadSuccess!!.setOnClickListener {
                if (listData != null) {
                    if (adapterPosition < listData!!.size) {
                        val item = listData!![adapterPosition]
                        showRemoveFilesDialog(item)
                    }
                }
            }

            // Without access the tap does nothing: there is no message and no redirect.
            ivChapterCover?.setOnClickListener {
                val c = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
                if (!c.canAccess) {
                    return@setOnClickListener
                }

                val view: View = it
                openPlayerProduct(view, adapterPosition)
            }

            // Podcasts go to the podcast action helper. For UPlay, a chapter whose synopsis and
            // cover image are both empty strings opens the player directly after an access check,
            // and any other UPlay chapter goes to the UPlay action helper. All other types open
            // the product when access is granted and otherwise go to the subscription screen.
            itemView.setOnClickListener {
                if (ProductHelper.isPodcastType(product)) {
                    AppUtil.processProductPodcastAction(context, product, listData!![adapterPosition].chapter, listId, adapterChapter, adapterPosition)
                } else if (UtilKotlin.isUPlayType(product)) {
                    val view: View = it
                    if (listData != null) {
                        if (listData!![adapterPosition].chapter!!.synopsis == "" && listData!![adapterPosition].chapter!!.coverImage == "") {
                            val c = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
                            if (!c.canAccess) {
                                return@setOnClickListener
                            }
                            openPlayerProduct(view, adapterPosition)
                        } else {
                            AppUtil.processProductUplayAction(context, product, listData!![adapterPosition].chapter, listId, adapterChapter, adapterPosition)
                        }
                    }
                } else {
                    val c = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
                    if (c.canAccess) {
                        // When a preview is required, the product is still opened, but the
                        // listener's onClick is skipped.
                        val useMaxPreview = CustomerHelper.needUsePreview(product)
                        AppUtil.openProduct(context, product, adapterPosition, useMaxPreview, listId, true, "Chapter", null)
                        if (listener != null) {
                            if (!useMaxPreview) {
                                listener!!.onClick(it, adapterPosition)
                            }
                        }
                    } else {
                        AppUtil.goToSubscription(context)
                    }
                }
            }

            // -1 is RecyclerView.NO_POSITION, meaning the holder is not bound. Returning false
            // leaves the long press unconsumed, both then and when no listener is set.
            itemView.setOnLongClickListener {
                if (listener != null) {
                    if (adapterPosition == -1) {
                        return@setOnLongClickListener false
                    }
                    listener!!.onLongClick(it, adapterPosition)
                    return@setOnLongClickListener true
                } else {
                    return@setOnLongClickListener false
                }
            }
        }
    }

    /**
     * This follows the same opening steps as the default item-click branch but does no access
     * check itself, so both of its callers check access first.
     */
    fun openPlayerProduct(v: View, adapterPosition: Int) {
        val useMaxPreview = CustomerHelper.needUsePreview(product)
        AppUtil.openProduct(context, product, adapterPosition, useMaxPreview, listId, true, "Chapter", null)
        if (listener != null) {
            if (!useMaxPreview) {
                listener!!.onClick(v, adapterPosition)
            }
        }
    }

    /**
     * Only the row at position 0 has viewImage made invisible; this method does not touch any
     * other position.
     */
    private fun hideLastView(viewHolder: ChapterViewHolder, position: Int) {
        if (position == 0 && viewHolder.viewImage != null) {
            viewHolder.viewImage?.visibility = View.INVISIBLE
        }
    }

    /**
     * The queue entry is fetched once and shared by updateForState and handleText, so the row's
     * control and its info text reflect the same state. The chapter must be non-null for every
     * item, because of the !! below.
     */
    private fun chapterHolder(viewHolder: ChapterViewHolder, position: Int) {

        val chapter = listData!![position].chapter
        val downloadQueueItem = DownloadSystemService.getQueueData(product.catalogId, chapter!!.chapterId, listId)
        updateForState(downloadQueueItem, chapter, viewHolder)

        handleText(chapter, viewHolder, downloadQueueItem, position)

        handleSetOnClickListener(chapter, viewHolder, position)

        hideLastView(viewHolder, position)

        densityDpiScreen = context.resources.displayMetrics.densityDpi.toFloat() / 160
    }

    /**
     * These listeners are set on every bind, not in init, because their closures capture this
     * row's chapter and holder. When downloading is not allowed, the add button leads to the
     * subscription screen and the stop container gets no listener here.
     */
    private fun handleSetOnClickListener(chapter: ProductChapter, viewHolder: ChapterViewHolder, position: Int) {
        if (CustomerHelper.canDownload()) {
            viewHolder.btAddToQueue?.setOnClickListener {
                startProductDownload(chapter)
            }

            viewHolder.clStopDownload?.setOnClickListener {
                // The stop call runs on the IO dispatcher. The nested launch on Main is a child of
                // that coroutine and starts after actionStop returns, so the button swap happens
                // only after the stop.
                launch(Dispatchers.IO) {
                    // The chapter id passed here is 0L with true. The DownloadQueueItem in the
                    // event below is built with the same 0L and true.
                    DownloadBackgroundService.actionStop(Application.instance!!, product.catalogId, 0L, true)
                    launch(Dispatchers.Main) {
                        viewHolder.clStopDownload?.visibility = View.GONE
                        viewHolder.btAddToQueue?.visibility = View.VISIBLE
                        EventBus.getDefault().post(EventDownloadQueueItemStateChangedBy(DownloadQueueItemStateEnum.NOT_ON_QUEUE, DownloadQueueItem(chapter.catalogId, 0L, true, DownloadQueueItemStateEnum.NOT_ON_QUEUE)))

                        Toast.makeText(Application.instance, Kite.string[R.string.favorite_download_cancelled], Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            if (viewHolder.btAddToQueue != null) {
                viewHolder.btAddToQueue?.setOnClickListener {
                    AppUtil.goToSubscription(context)
                }
            }
        }
    }

    /**
     * A null chapter starts nothing. Both callbacks are empty, so the row changes only when it is
     * bound again and reads the queue state afresh.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        if (context == null) return
        val safeChapter = chapter ?: return

        AppUtil.downloadProduct(context, product, safeChapter.chapterId, false, "Details", listId, object : AppUtilDownloadListener {
            override fun onSuccess() {
            }

            override fun onError() {
            }
        })
    }

    /**
     * The result is one visible control among add, stop and downloaded tick. For example, a
     * logged-in user with access and a DOWNLOADING item sees only the stop container. When the
     * user is not logged in, lacks access, has no queue item, or the item is NOT_ON_QUEUE,
     * showCheck stays true and the stored chapter record decides. For an enum value not listed,
     * showCheck is set false without hiding anything, so the views keep their previous visibility.
     */
    fun updateForState(item: DownloadQueueItem?, chapter: ProductChapter?, holder: ChapterViewHolder?) {
        if (chapter == null || holder == null) {
            return
        }
        var showCheck = true

        if (CustomerHelper.isLogged()) {
            val canAccess = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())
            if (canAccess.canAccess) {
                if (item != null) {
                    when (item.state) {
                        DownloadQueueItemStateEnum.NOT_ON_QUEUE -> {
                            showCheck = true
                        }
                        DownloadQueueItemStateEnum.DOWNLOADING -> {
                            hideAllViews(holder)
                            holder.clStopDownload?.visibility = View.VISIBLE
                            showCheck = false
                        }
                        DownloadQueueItemStateEnum.PROCESSING -> {
                            hideAllViews(holder)
                            holder.clStopDownload?.visibility = View.VISIBLE
                            showCheck = false
                        }
                        DownloadQueueItemStateEnum.DOWNLOADED -> {
                            hideAllViews(holder)
                            holder.ivDownloadSuccess?.visibility = View.VISIBLE
                            showCheck = false
                        }
                        DownloadQueueItemStateEnum.ON_QUEUE -> {
                            hideAllViews(holder)
                            holder.clStopDownload?.visibility = View.VISIBLE
                            showCheck = false
                        }
                        // ERROR does not show a stop control; the add button is shown again
                        // instead.
                        DownloadQueueItemStateEnum.ERROR -> {
                            hideAllViews(holder)
                            holder.btAddToQueue?.visibility = View.VISIBLE
                            showCheck = false
                        }
                        else -> {
                            showCheck = false
                        }
                    }
                }
            }
        }

        // Atualiza checked caso não tenha nenhum estado
        if (showCheck) {
            // Hiding all three first leaves exactly one control visible after the branch below.
            hideAllViews(holder)
            // The downloaded flag in the chapter repository is the fallback when the queue gives
            // no active state.
            val myProductChapter = MyProductChapterRepository.findByChapterId(chapter.chapterId)
            if (myProductChapter != null && myProductChapter.downloaded) {
                holder.ivDownloadSuccess?.visibility = View.VISIBLE
            } else {
                holder.btAddToQueue?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * INVISIBLE is used rather than GONE, so each hidden control still keeps its space in the
     * layout.
     */
    private fun hideAllViews(holder: ChapterViewHolder) {
        holder.btAddToQueue?.visibility = View.INVISIBLE
        holder.clStopDownload?.visibility = View.INVISIBLE
        holder.ivDownloadSuccess?.visibility = View.INVISIBLE
    }

    private fun handleText(chapter: ProductChapter, holder: ChapterViewHolder, state: DownloadQueueItem?, position: Int) {
        var showDuration = true
        holder.tvChapterTitle?.text = chapter.title
        holder.tvChapterTitle?.contentDescription = chapter.title

        // This is the locale's short date format. For example, the pattern "M/d/yy" becomes
        // "M/d/yyyy". If the platform returns a DateFormat that is not a SimpleDateFormat,
        // tvChapterDate is left unchanged.
        var sdf = DateFormat.getDateInstance(DateFormat.SHORT)

        // Always shows a four digit year
        if (sdf is SimpleDateFormat) {
            val pattern = sdf.toPattern()
            @Suppress("DEPRECATION")
            sdf.applyPattern(pattern.replace("yy", "yyyy"))
            val date = sdf.format(chapter.pubDate)
            holder.tvChapterDate?.text = sdf.format(chapter.pubDate)
        }

        // The title colour comes from the current app theme on every bind, so recycled rows pick
        // up a theme change.
        val theme = Application.instance.appData.currentTheme
        holder.tvChapterTitle?.run {
            setTextColor(Kite.color[theme.productDetailsChapterTextColor])
        }

        // The synopsis is rendered as HTML with the single-argument Html.fromHtml. tvReadLess is
        // made invisible in both branches. The title typeface is reset to normal only when there
        // is no synopsis.
        if (chapter.getSynopsis() != null && chapter.getSynopsis().isNotEmpty()) {
            holder.tvChapterSynopsis?.visibility = View.VISIBLE
            holder.tvReadLess?.visibility = View.INVISIBLE
            val result = chapter.getSynopsis()
            @Suppress("DEPRECATION")
            holder.tvChapterSynopsis?.text = Html.fromHtml(result)
        } else {
            holder.tvChapterSynopsis?.visibility = View.GONE
            holder.tvReadLess?.visibility = View.INVISIBLE
            holder.tvChapterTitle!!.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        // Podcast covers request a square image size and size the view at 80 by 80 dp. Every other
        // catalog type requests the rectangular width and height and sizes the view at 80 by 120
        // dp. This branch compares the raw catalogType string with "podcast".
        if (chapter.getCoverImage() != null && chapter.getCoverImage().isNotEmpty()) {
            holder.ivChapterCover?.visibility = View.VISIBLE
            holder.ivChapterCoverPlay?.visibility = View.VISIBLE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.GONE
            var url: String

            if (product.catalogType == "podcast") {
                val coverSquareImageSizePlayer2 = Kite.dimension[R.dimen.cover_square_image_size2].toInt()
                url = AppUtil.getImageUrlFromNameAndSize(chapter.getCoverImage(), product.getCatalogType(), coverSquareImageSizePlayer2)

                val param = holder.ivChapterCover?.layoutParams
                param?.width = UIUtil.convertDpToPixel(context, 80.0f).toInt()
                param?.height = UIUtil.convertDpToPixel(context, 80.0f).toInt()
            } else {
                val heightRect = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                val widthRect = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
                url = AppUtil.getImageUrlFromNameAndSize(chapter.getCoverImage(), product.getCatalogType(), widthRect, heightRect)

                val param = holder.ivChapterCover?.layoutParams
                param?.width = UIUtil.convertDpToPixel(context, 80.0f).toInt()
                param?.height = UIUtil.convertDpToPixel(context, 120.0f).toInt()
            }

            // Coil loads the image asynchronously into the view. The same grey-tinted placeholder
            // drawable is shown while loading and on error.
            holder.ivChapterCover?.let {
                val request = ImageRequest.Builder(it.context)
                    .data(url)
                    .target(it)
                    .error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                Coil.imageLoader(it.context).enqueue(request.build())
            }
        } else {
            holder.ivChapterCover?.visibility = View.GONE
            holder.ivChapterCoverPlay?.visibility = View.GONE
            holder.ivChapterCoverPlayWithoutImage?.visibility = View.VISIBLE
        }

        // Desenha um fundo circular para o download
        UtilKotlin.paintCircleImage(holder.btStopDownload!!, 2, R.color.grey_600, context)

        // The queue state can replace the duration line. ON_QUEUE shows a queued label, or a
        // waiting-for-Wi-Fi label when downloading is limited by network type. DOWNLOADING
        // repaints the stop button's circle using the item's progress. PROCESSING and ERROR only
        // suppress the duration, so tvChapterInfo keeps whatever text it already had.
        if (state != null) {
            if (state.state == DownloadQueueItemStateEnum.ON_QUEUE) {
                if (Utils.canDownloadOnAnyNetwork()) {
                    holder.tvChapterInfo?.setText(R.string.my_product_chapter_state_type_on_queue)
                } else {
                    holder.tvChapterInfo?.setText(R.string.waiting_for_wifi)
                }
                showDuration = false
            } else if (state.state == DownloadQueueItemStateEnum.PROCESSING) {
                showDuration = false
            } else if (state.state == DownloadQueueItemStateEnum.DOWNLOADING) {
                UtilKotlin.paintCircleImage(holder.btStopDownload!!, state.progress, R.color.grey_600, context)
                showDuration = false
            } else if (state.state == DownloadQueueItemStateEnum.ERROR) {
                showDuration = false
            }
        }

        // A podcast with a publication date uses UIUtil.getFormattedDuration. Everything else,
        // including a podcast without a date, multiplies the duration by 1000 before formatting,
        // so 90 becomes 90000. A duration of zero or less makes the info line invisible.
        if (showDuration) {
            if (ProductHelper.isPodcastType(product) && chapter.pubDate != null) {
                if (chapter.getDuration() > 0) {
                    val formattedTime = UIUtil.getFormattedDuration(chapter.getDuration())
                    val d = chapter.pubDate
                    val shortDateFormat = DateFormat.getDateInstance(DateFormat.LONG)
                    var dateDetail = shortDateFormat.format(d)

                    holder.tvChapterInfo?.text = formattedTime
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            } else {
                if (chapter.getDuration() > 0) {
                    val formattedTime = AppUtil.toClockTimestampInSecondsFormatHourMinute(chapter.getDuration() * 1000)
                    holder.tvChapterInfo?.text = formattedTime
                    holder.tvChapterInfo?.visibility = View.VISIBLE
                } else {
                    holder.tvChapterInfo?.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * This is the layout id used by onCreateViewHolder for audiobook, newsstand, ebook, abridgment
     * and other non-podcast chapter types.
     */
    protected fun getLayoutForChapter(): Int {
        return R.layout.list_item_product_details_chapter
    }

    protected fun getLayoutForChapterImage(): Int {
        return R.layout.list_item_product_details_chapter_image
    }

    protected fun getLayoutForChapterPodcast(): Int {
        return R.layout.list_item_product_details_chapter_podcast
    }

    /**
     * Choosing remove calls removeFiles with the same item. The other choice runs an empty action
     * and changes nothing.
     */
    internal fun showRemoveFilesDialog(productDetailsDataItem: ProductDetailsDataItem?) {
        val title = Kite.string[R.string.remove_this_download]
        val message = Kite.string[R.string.confirm_remove]
        val okMessage = Kite.string[R.string.remove]
        val noMessage = Kite.string[R.string.dont_remove]

        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(context, title, message, okMessage, noMessage, { removeFiles(productDetailsDataItem) }, { })
    }

    /**
     * A null item returns before the progress dialog is shown. On IO, the code first stops
     * playback if this chapter is playing and stops any download of it, then deletes the files and
     * posts the NOT_ON_QUEUE event. Back on the main thread, it hides the progress dialog and
     * shows a toast.
     */
    private fun removeFiles(productDetailsDataItem: ProductDetailsDataItem?) {
        if (productDetailsDataItem == null) {
            return
        }

        UIUtil.showProgressDialog(context, Kite.string[R.string.dialog_title], Kite.string[R.string.dialog_progress_processing], false)

        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListenChapter(product.catalogType, product.catalogId, productDetailsDataItem.chapter!!.chapterId)
            DownloadBackgroundService.actionStop(context, product.catalogId, productDetailsDataItem.chapter!!.chapterId, false)
            MyProductSystemService.removeFilesByProductAndChapter(product, productDetailsDataItem.chapter)

            // The event is posted from the IO thread. EventBus then delivers it on whatever thread
            // each subscriber's thread mode asks for.
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(DownloadQueueItemStateEnum.NOT_ON_QUEUE, DownloadQueueItem(product.catalogId, productDetailsDataItem.chapter!!.chapterId, false, DownloadQueueItemStateEnum.NOT_ON_QUEUE)))

            // withContext suspends the IO coroutine until the dialog is hidden and the toast is
            // shown on the main thread.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                Toast.makeText(Application.instance, Kite.string[R.string.product_file_removed_with_success], Toast.LENGTH_SHORT).show()
            }

        }
    }
}
