/*
 * A RecyclerView adapter for the product detail screen that builds its rows from listData. Each
 * row is a download switch, a chapter search box or an ad banner, and the row's kind comes from
 * comparing the item's type with ProductDetailsDataTypeEnum ordinals. getItemViewType picks the
 * row kind, onCreateViewHolder inflates the layout for it, and onBindViewHolder passes the row to
 * downloadHolder, findHolder or configureAdMobBannerView. Searching replaces the listData of the
 * shared adapterChapter with filtered copies and posts height events. The download switch either
 * starts a product download or asks for confirmation before removing the product on an IO
 * coroutine.
 */
package br.com.brisatia.ubookapp.ui.product.detail.adapters

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventUpdateHeightFind
import br.com.brisatia.ubookapp.listener.AppUtilDownloadListener
import br.com.brisatia.ubookapp.listener.ProductDetailsListener
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.google.android.gms.ads.AdSize
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * The view passed in is the enclosing screen, and refreshAdapter looks up its "not found" block
 * there. listId is the key used for queue lookups, downloads and removal.
 */
class ProductDetailsAdapter(
    protected val context: Context?,
    private var listData: ArrayList<ProductDetailsDataItem>?,
    private val product: Product,
    private val productChapterList: ArrayList<ProductChapter>,
    private val recommendedProductList: ArrayList<Product>,
    val listId: Long,
    productDetailChapterListAdapter: ProductDetailChapterListAdapter,
    private var view: View,
    private val productInMyProductListCheckedIconRes: Int,
    private val productInMyProductListUncheckedIconRes: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    /**
     * Main is the default dispatcher, so launch without an argument runs on the UI thread;
     * onRemoveFavorite switches to IO explicitly and comes back with launch(Dispatchers.Main).
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Shared chapter list adapter: refreshAdapter replaces its listData, and TAB rows and
     * successful removals call notifyDataSetChanged on it.
     */
    var adapterChapter: ProductDetailChapterListAdapter? = productDetailChapterListAdapter
    /**
     * Pixels per dp, computed in downloadHolder as densityDpi / 160, so a 480 dpi screen gives
     * 3.0; it stays 0 when context is null.
     */
    private var densityDpiScreen: Float = 0.0f

    private var listener: ProductDetailsListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // viewType is the ordinal that getItemViewType returned. Any kind not matched here,
        // including TAB, gets an EmptyViewHolder.
        if (viewType == ProductDetailsDataTypeEnum.DOWNLOAD.ordinal) {
            val v = LayoutInflater.from(parent.context).inflate(layoutForDownload, parent, false)
            return DownloadViewHolder(v)
        } else if (viewType == ProductDetailsDataTypeEnum.FIND.ordinal) {
            val v = LayoutInflater.from(parent.context).inflate(layoutForFind, parent, false)
            return FindViewHolder(v)
        } else if (viewType == ProductDetailsDataTypeEnum.AD_MOB_LEADER_BOARD.ordinal) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_admob_banner, parent, false)

            // The height is fixed at creation so the row reserves the banner's space before the ad
            // loads; context!! throws if the adapter was built with a null context.
            val layoutParams = v.layoutParams
            layoutParams.height = UIUtil.getAdMobHeight(context!!, AdSize.LEADERBOARD)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            v.layoutParams = layoutParams

            return AdMobBannerViewHolder(v)
        } else if (viewType == ProductDetailsDataTypeEnum.AD_MOB_MEDIUM_RECTANGLE.ordinal) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_admob_banner, parent, false)

            val layoutParams = v.layoutParams
            layoutParams.height = UIUtil.getAdMobHeight(context!!, AdSize.MEDIUM_RECTANGLE)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            v.layoutParams = layoutParams

            return AdMobBannerViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.empty_view_holder, parent, false)
            return EmptyViewHolder(v)
        }
    }
    override fun getItemCount(): Int {
        // A null list reports zero rows, so RecyclerView never asks for a position and the !! in
        // getItemViewType is not reached.
        return listData?.size ?: 0
    }
    override fun getItemViewType(position: Int): Int {
        val item = listData!![position]
        return item.type
    }
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = this.getItemViewType(position)
        when (itemViewType) {
            ProductDetailsDataTypeEnum.FIND.ordinal -> {
                findHolder(viewHolder as FindViewHolder, position)
            }
            ProductDetailsDataTypeEnum.TAB.ordinal -> {
                // A TAB row has no view of its own here; binding one only tells the chapter
                // adapter to redraw.
                adapterChapter!!.notifyDataSetChanged()
            }
            ProductDetailsDataTypeEnum.DOWNLOAD.ordinal -> {
                downloadHolder(viewHolder as DownloadViewHolder, position)
            }
            ProductDetailsDataTypeEnum.AD_MOB_LEADER_BOARD.ordinal ->  {
                configureAdMobBannerView(position, viewHolder as AdMobBannerViewHolder)
            }
            ProductDetailsDataTypeEnum.AD_MOB_MEDIUM_RECTANGLE.ordinal ->  {
                configureAdMobBannerView(position, viewHolder as AdMobBannerViewHolder)
            }
            else -> {

            }
        }
    }
    private fun downloadHolder(holder: DownloadViewHolder, position: Int) {
        // Non-podcast products get the download row. Podcasts collapse it in the else branch and
        // reset its top margin.
        if (!ProductHelper.isPodcastType(product)) {
            val licenceDownloadBackgroundColor = Application.instance.appData.currentTheme.productsDetailColorBackGround
            holder.contentDownload!!.setBackgroundColor(Kite.color.get(licenceDownloadBackgroundColor))

            holder.layoutDownload?.visibility = View.VISIBLE
            // In licence-only builds the whole row is hidden when access is denied; in other
            // builds only the switch can be hidden, further down.
            if (EnvironmentUtil.isLicenceOnlyApp()){
                val accessProductResponseData = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())

                if (accessProductResponseData.canAccess) {
                    holder.layoutDownload?.visibility = View.VISIBLE
                }else{
                    holder.layoutDownload?.visibility = View.GONE
                }
            }

            // This is the same (catalogId, 0, listId) queue key that DownloadViewHolder reads to
            // set the switch's initial checked state.
            val queueItem = DownloadSystemService.getQueueData(product.catalogId, 0, listId)

            // Stays false only for a state that no branch names, which then falls through to the
            // fallback label below.
            var showDownloadItems = false

            when(queueItem.state) {
                DownloadQueueItemStateEnum.DOWNLOADING -> {
                    showDownloadItems = true
                    holder.sDownload!!.text = Kite.string.get(R.string.download_downloading)
                    Log.d("ProductDetailsAdapter", "Downloading...")
                }
                DownloadQueueItemStateEnum.ON_QUEUE,
                DownloadQueueItemStateEnum.PROCESSING -> {
                    showDownloadItems = true
                    holder.sDownload!!.text = Kite.string.get(R.string.download_downloading)
                    Log.d("ProductDetailsAdapter", "Processing...")
                }
                DownloadQueueItemStateEnum.NOT_ON_QUEUE -> {
                    showDownloadItems = true
                    holder.sDownload!!.isChecked = false
                    // Chooses the label by chapter count: a list of 0 or 1 chapters shows
                    // download_download_half, and 3 chapters show download_download_full_content.
                    if (productChapterList.size <= 1) {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_half)
                    } else {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
                DownloadQueueItemStateEnum.DOWNLOADED -> {
                    showDownloadItems = true
                    // Queries the queue again instead of reusing queueItem, and sets the
                    // "downloaded" label only when no chapter is still downloading.
                    if (DownloadSystemService.getQueueData(product.catalogId, 0, listId).chaptersCurrentDownloading == 0) {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_downloaded)
                        Log.d("ProductDetailsAdapter", "Downloaded")
                    }
                }
                DownloadQueueItemStateEnum.ERROR -> {
                    showDownloadItems = true
                    holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                    Log.d("ProductDetailsAdapter", "Error")
                }
                else -> {}
            }
            if (!showDownloadItems) {
                holder.sDownload!!.isChecked = false

                if (productChapterList.size <= 1) {
                    holder.sDownload!!.text = Kite.string.get(R.string.download_download_half)
                } else {
                    holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                }
                Log.d("ProductDetailsAdapter", "Unknown")
            }

            // setOnClickListener replaces the previous listener, so rebinding does not stack
            // handlers. isChecked is read after the toggle. When checked, the download starts if
            // allowed; otherwise the switch reverts and the subscription screen opens. When
            // unchecked, the switch is forced off before the remove dialog appears.
            holder.sDownload?.setOnClickListener {
                if (holder.sDownload?.isChecked == true) {
                    if (CustomerHelper.canDownload()) {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_downloading)
                        startFullProductDownload()
                    } else {
                        holder.sDownload!!.isChecked = false

                        AppUtil.goToSubscription(context)
                    }
                } else {
                    holder.sDownload!!.isChecked = false
                    if (productChapterList.size <= 1) {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_half)
                        showRemoveThisFileDialog()
                    } else {
                        holder.sDownload!!.text = Kite.string.get(R.string.download_download_full_content)
                        showRemoveFilesDialog(holder.sDownload)
                    }
                }
            }
            // Runs after the state labels above and, unless the product is queued, processing or
            // downloading, overwrites them: a checked switch always ends
            // with the full label, an unchecked one with half or full-content by chapter count.
            holder.sDownload?.takeIf { queueItem.state != DownloadQueueItemStateEnum.DOWNLOADING && queueItem.state != DownloadQueueItemStateEnum.ON_QUEUE && queueItem.state != DownloadQueueItemStateEnum.PROCESSING }?.let {
                if (it.isChecked) {
                    it.text = Kite.string.get(R.string.download_download_full)
                } else {
                    if (productChapterList.size <= 1) {
                        it.text = Kite.string.get(R.string.download_download_half)

                    } else {
                        it.text = Kite.string.get(R.string.download_download_full_content)
                    }
                }
            }
            // Access is checked again on its own. The switch is hidden only when the environment
            // forbids showing downloads to users who cannot access the product.
            val accessProductResponseData = CustomerSystemService.canAccessProduct(product, EnvironmentUtil.checkLoginOnCanAccess())

            if (!EnvironmentUtil.showDownloadWhenCannotAccess()) {
                if (!accessProductResponseData.canAccess) {
                    holder.sDownload?.visibility = View.GONE
                }
            }

        } else {
            holder.layoutDownload!!.visibility = View.GONE

            // Only the density ratio depends on context; the margin code below still runs with 0
            // when context is null.
            if (context != null) {
                val resources = context.resources
                densityDpiScreen = resources.displayMetrics.densityDpi.toFloat() / 160
            }

            // The cast to RecyclerView.LayoutParams holds only while contentDownload is the row's
            // root view inside the RecyclerView.
            val params = holder.contentDownload!!.layoutParams as RecyclerView.LayoutParams
            params.topMargin = UtilKotlin.convertDpToPixel(densityDpiScreen, 0f).toInt()

            holder.contentDownload!!.layoutParams = params
        }
    }
    /**
     * The initial switch state is set once, at creation: checked only when the product is
     * DOWNLOADED and chaptersCurrentDownloading is 0. downloadHolder does not change isChecked for
     * DOWNLOADED, so a recycled holder keeps its earlier value.
     */
    inner class DownloadViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val sDownload: Switch?
        val layoutDownload: ConstraintLayout?
        val contentDownload: RelativeLayout?

        init {
            sDownload = itemView.findViewById(R.id.sDownload)
            layoutDownload = itemView.findViewById(R.id.layoutDownload)
            contentDownload = itemView.findViewById(R.id.contentDownload)
            val queueData = DownloadSystemService.getQueueData(product.catalogId, 0, listId)
            val isQueueDownloaded = queueData.state == DownloadQueueItemStateEnum.DOWNLOADED
            val isFinishDownloading = queueData.chaptersCurrentDownloading == 0
            sDownload?.let {
                it.isChecked = isQueueDownloaded && isFinishDownloading
            }
        }
    }

    // Filters the chapter list by the search text and shows the "not found" message when nothing matches.
    private fun refreshAdapter(text: String?, count: Int) {
        // A null text does nothing. Empty text resets the chapter adapter to the chapter items of
        // listData. Other text also keeps only titles that contain it, comparing both upper-cased
        // in the default locale, so "cap" matches "Capítulo 1". When listData is null, this filter
        // runs on whatever list the chapter adapter already holds. The count argument is not read.
        if (text != null) {
            if (text == "") {
                adapterChapter!!.listData = listData
                if (listData != null) {
                    adapterChapter!!.listData = ArrayList(adapterChapter!!.listData!!.filter { it.chapter != null })
                }
            } else {
                if (listData != null) {
                    adapterChapter!!.listData = listData
                    adapterChapter!!.listData = ArrayList(adapterChapter!!.listData!!.filter { it.chapter != null })
                }
                adapterChapter!!.listData = ArrayList(adapterChapter!!.listData!!.filter { it.chapter!!.title!!.toUpperCase(Locale.getDefault()).contains(text.toUpperCase(Locale.getDefault())) })
            }
            // With no match, the not-found block shows couldnt_find, a newline and the quoted
            // query, for example "xyz" in quotes, and a height of 200 is posted. Otherwise the
            // block is set INVISIBLE, which keeps its space, and 0 is posted.
            if (adapterChapter!!.listData!!.size == 0) {
                val str: String = "\"" + text + "\""
                view.findViewById<ConstraintLayout>(R.id.constraintLayoutFind).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvTitleSearch1).text = Kite.string.get(R.string.couldnt_find) + '\n' + str

                EventBus.getDefault().post(EventUpdateHeightFind(200))
            } else {
                view.findViewById<ConstraintLayout>(R.id.constraintLayoutFind).visibility = View.INVISIBLE
                EventBus.getDefault().post(EventUpdateHeightFind(0))
            }
            adapterChapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Inflated by onCreateViewHolder for DOWNLOAD rows.
     */
    protected val layoutForDownload: Int
        get() = R.layout.list_item_product_details_download

    /**
     * Inflated by onCreateViewHolder for FIND rows.
     */
    protected val layoutForFind: Int
        get() = R.layout.list_item_product_details_find

    /**
     * Holds the search box, its close icon and the container that takes the theme background
     * colour; findHolder fills them for podcast products only.
     */
    inner class FindViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val edFind: EditText?
        val layoutFind: ConstraintLayout?

        val ivCloseFind: ImageView?
        val clContainer: RelativeLayout?

        init {
            edFind = itemView.findViewById(R.id.edFind)
            layoutFind = itemView.findViewById(R.id.layoutFind)
            ivCloseFind = itemView.findViewById(R.id.ivClose)
            clContainer = itemView.findViewById(R.id.rlContainer)
        }
    }

    /**
     * Has no fields; configureAdMobBannerView treats its itemView as the ViewGroup that holds the
     * ad.
     */
    inner class AdMobBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only podcast products get the search box; other products collapse it with GONE.
     */
    private fun findHolder(holder: FindViewHolder, position: Int) {
        if (ProductHelper.isPodcastType(product)) {
            // Clearing the text also fires the watcher's onTextChanged, so the explicit
            // refreshAdapter("") repeats the same reset.
            holder.ivCloseFind!!.setOnClickListener { v: View? ->
                holder.edFind!!.text.clear()
                holder.ivCloseFind!!.visibility = View.INVISIBLE
                refreshAdapter("", 0)
            }

            val licenceSearchBackgroundColor = Application.instance.appData.currentTheme.productsDetailColorBackGround
            holder.clContainer?.setBackgroundColor(Kite.color.get(licenceSearchBackgroundColor))

            holder.layoutFind!!.visibility = View.VISIBLE

            // Every keystroke filters through refreshAdapter, and afterTextChanged shows the close
            // icon only while there is text.
            holder.edFind!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    refreshAdapter(s.toString(), before)
                }

                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        holder.ivCloseFind!!.visibility = View.VISIBLE
                    } else {
                        holder.ivCloseFind!!.visibility = View.INVISIBLE
                    }
                }
            })
        } else {
            holder.layoutFind!!.visibility = View.GONE
        }
    }

    /**
     * Positive choice removes the product. Negative choice restores the checked state and the
     * "downloading" label that the click handler had undone.
     */
    private fun showRemoveFilesDialog(sDownload: Switch?) {
        val strPositive = Kite.string.get(R.string.download_downloading)
        UIUtil.showDoubleChoiceAlertMessage(
            context!!,
            Kite.string.get(R.string.download_offline_access),
            Kite.string.get(R.string.download_remove_all_downloads),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { onRemoveFavorite(context, product) },
            {
                sDownload?.isChecked = true
                sDownload?.text = Kite.string.get(R.string.download_downloading) })
    }

    /**
     * Used for products with at most one chapter. Its negative action is empty, so the switch
     * stays unchecked even when the user keeps the download.
     */
    private fun showRemoveThisFileDialog() {
        UIUtil.showDoubleChoiceAlertMessage(
            context!!,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            { onRemoveFavorite(context, product) },
            {  })
    }

    /**
     * The ad view belongs to the data item and is reused across binds. It is detached from any
     * earlier parent before addView, because a View with a parent makes addView throw
     * IllegalStateException.
     */
    private fun configureAdMobBannerView(
        position: Int,
        viewHolder: ProductDetailsAdapter.AdMobBannerViewHolder
    ) {
        // Copies the property into a local so the null check smart-casts context for loadAdMod.
        val context = context
        if (context == null) {
            return
        }
        val productDetailsDataItem = listData!![position]
        productDetailsDataItem.loadAdMod(context)
        val adLayout = viewHolder.itemView as ViewGroup
        if (adLayout.childCount > 0) {
            adLayout.removeAllViews()
        }
        if (productDetailsDataItem.adView?.parent != null) {
            (productDetailsDataItem.adView?.parent as? ViewGroup)?.removeView(productDetailsDataItem.adView)
        }
        adLayout.addView(productDetailsDataItem.adView)
    }

    /**
     * Stores the listener in the private field; no method shown here reads it.
     */
    fun setListener(listener: ProductDetailsListener) {
        this.listener = listener
    }

    /**
     * Returns silently without context. Both callbacks are empty, so the switch keeps the
     * "downloading" label that the click handler set, until the next bind redraws it.
     */
    private fun startFullProductDownload() {
        if (context == null) {
            return
        }

        AppUtil.downloadProduct(context, product, 0, true, "Details", listId, object : AppUtilDownloadListener {
            override fun onSuccess() {

            }
            override fun onError() {

            }
        })
    }

    /**
     * Runs on IO: it records the removal event, removes the product from list listId on the
     * server, then stops playback and any download of this product. It switches back to Main to
     * refresh the chapter list and show the toast, but only when the server reports removed and
     * the context is non-null.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onRemoveFavoriteProduct(product.catalogType, product.catalogId, product.title)

            val deleteResponse = MyProductSystemService.remove(product.catalogId, listId, CustomerHelper.getToken())

            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            DownloadBackgroundService.actionStop(Application.instance, product.catalogId, 0, true)

            launch(Dispatchers.Main) {
                if (context != null) {
                    if (deleteResponse.removed) {
                        adapterChapter!!.notifyDataSetChanged()
                        Toast.makeText(Application.instance, Kite.string.get(R.string.favorite_deleted), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

}
