/*
 * Binds a list of owned products into RecyclerView cards, each with a cover, download controls
 * picked from the product's current download-queue state, an optional expiration notice and an
 * optional reading sticker. onBindViewHolder does the work: it queries DownloadQueueSystemService
 * for the row, sets which buttons show for that state, wires clicks to a MyProductListListener,
 * sizes and spaces the card from the screen width, starts a Coil cover load, and ends with
 * setupSticker and setupTheme. The list passed to the constructor is the adapter's only data, and
 * updateItems changes it in place. notifyDownloadStateChange rebinds one row so its download state
 * is read again.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.MyProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import java.util.ArrayList

import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * The item layout comes from layoutForItem, and every view in it is looked up as optional. Several
 * layouts with different subsets of controls can therefore share this adapter. The open members
 * below let subclasses swap icons, cover ratios and theme.
 */
open class MyProductListAdapter(
    private val context: Context?,
    private val myProductList: ArrayList<MyProduct>?,
    private val layoutForItem: Int,
    private val listId : Long,
    private val showMediaTypeIcon: Boolean
) :
    RecyclerView.Adapter<MyProductListAdapter.ViewHolder>() {

    /**
     * Callbacks for every tappable control on a row. Each one receives the tapped view and the
     * MyProduct found at the holder's position at the moment of the tap.
     */
    interface MyProductListListener {
        fun onItemClick(view: View, myProduct: MyProduct)
        fun onDownloadClick(view: View, myProduct: MyProduct)
        fun onShareClick(view: View, myProduct: MyProduct)
        fun onOptionsClick(view: View, myProduct: MyProduct)
        fun onRemoveClick(view: View, myProduct: MyProduct)
        fun onCancelClick(view: View, myProduct: MyProduct)
        fun onDeleteClick(view: View, myProduct: MyProduct)
        fun onPlayClick(view: View, myProduct: MyProduct)
    }

    /**
     * Held in a nullable field and read again when each click happens, so a replaced listener
     * takes effect at once. Rows bound while it was null get no click handlers at all.
     */
    private var listener: MyProductListListener? = null
    /**
     * Overwritten on every bind by the width calculation in onBindViewHolder. It is only
     * meaningful within a single bind.
     */
    private var spaceInterval: Int = 0

    protected open val productDownloadUncheckedIconRes: Int = R.drawable.ic_product_download_unchecked
    protected open val productDownloadCheckedIconRes: Int = R.drawable.ic_product_download_checked
    /**
     * Non-podcast covers have their image height set to the cover width times this factor. For
     * example, a width of 500 gives an image height of 650.
     */
    protected open val coverImageMultiplier: Double = 1.3
    protected open val coverImageMultiplierForPodcast: Double = 1.2
    /**
     * This initializer runs once, when the adapter is constructed. A theme change after that does
     * not reach setupTheme, although showStickerToRead reads the application theme fresh on every
     * bind.
     */
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    init {
        Logger.d(this.toString() + " this adapter was created" + myProductList?.size + " with a list of this size")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        return ViewHolder(
            inflater.inflate(
                layoutForItem,
                parent,
                false
            )
        )
    }

    /**
     * Uses the product's catalogId as the item id. A null list yields 0.
     */
    override fun getItemId(position: Int): Long {
        if (myProductList == null) return 0
        return myProductList[position].catalogId
    }

    /**
     * Everything a row shows is recomputed here on every bind, including download state, click
     * handlers, margins, card size and cover, so a recycled holder keeps nothing from its previous
     * product.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (myProductList == null) return
        val myProduct = myProductList[position]
        // Looks up the download record on every bind, which is why notifyDownloadStateChange can
        // refresh a row simply by asking for a rebind. The result is used without a null check.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(myProduct.product.catalogId, myProduct.product.catalogType, 0, listId, myProduct.product.engine)
        // Float division of downloaded sub-items by the total, scaled to a percentage. For
        // example, 3 of 12 gives 25. With a total of zero, 0/0 is NaN and toInt gives 0.
        val progressDownload = ((downloadItem.subItemsTotalDownloaded.toFloat () /  downloadItem.subItemsTotal) * 100).toInt()
        // Becomes true only in the DOWNLOADED state. setupTheme then tints the download button
        // with the checked color.
        var noAction = false
        if (ProductHelper.isPodcastType(myProduct.product)) {
            holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
            holder.btDownload?.visibility = View.GONE
            holder.btCancel?.visibility = View.GONE
            holder.btStopDownload?.visibility = View.GONE
            holder.pbProcess?.visibility = View.GONE
            holder.pbDownloadProgress?.visibility = View.GONE
            holder.btPlay?.visibility = if (EnvironmentHelper.isBrisatia() || EnvironmentHelper.isBrisatiaPlus())  View.VISIBLE else View.GONE
            holder.btDelete?.visibility = View.VISIBLE
            holder.btShare?.visibility = if (EnvironmentUtil.canShareContent()) View.VISIBLE else View.GONE
            holder.btOptions?.visibility = View.VISIBLE
            // Podcasts never show download controls. Play appears only in the Brisatia and Brisatia Plus
            // environments.
            noAction = false;
        } else {

            // Play stays hidden for every non-podcast state.
            holder.btPlay?.visibility = View.GONE

            when(downloadItem.state) {

                // Nothing is queued yet. Series hide the download button, while other products
                // offer it with the unchecked icon.
                DownloadStateEnum.NOT_ON_QUEUE -> {
                    holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                    holder.btDownload?.visibility =
                        if (myProduct.product.isSerie) View.GONE else View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE
                }
                // Queued but not started: the indeterminate spinner and the stop button show, and
                // the percentage bar stays hidden.
                DownloadStateEnum.ON_QUEUE -> {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.GONE
                    Logger.d("MyProductListAdapter - On Queue...")
                }
                // Downloading and processing both show the spinner, the percentage bar and the
                // stop button, and both hide delete.
                DownloadStateEnum.DOWNLOADING -> {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.GONE
                    Logger.d("MyProductListAdapter - Downloading...")
                }
                DownloadStateEnum.PROCESSING -> {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.GONE
                    Logger.d("MyProductListAdapter - Processing...")
                }
                // Fully downloaded: the same button switches to the checked icon and, below, its
                // tap is routed to onRemoveClick instead of onDownloadClick.
                DownloadStateEnum.DOWNLOADED -> {
                    holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                    holder.btDownload?.visibility = View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE
                    Logger.d("MyProductListAdapter - Downloaded")
                    noAction = true
                }
                // Partially downloaded: download is offered again, and the percentage bar stays
                // visible with the partial value.
                DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                    holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                    holder.btDownload?.visibility = View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.VISIBLE
                }
                DownloadStateEnum.ERROR -> {
                    holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                    holder.btDownload?.visibility = View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE
                    Logger.d("MyProductListAdapter - Error")
                }
                else -> {
                    holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                    holder.btDownload?.visibility =
                        if (myProduct.product.isSerie) View.GONE else View.VISIBLE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE
                    Logger.d("MyProductListAdapter - Unknown")
                }
            }

            // Only non-podcast rows get a download handler, and which callback it calls depends on
            // the state read at bind time. Tapping a downloaded item asks to remove it, and
            // tapping any other item asks to download.
            listener?.also {
                holder.btDownload?.also {
                    if (downloadItem.state != DownloadStateEnum.DOWNLOADED) {
                        // The product is looked up again by absoluteAdapterPosition at tap time.
                        // getOrNull returns null for NO_POSITION (-1) or an index past the end, so
                        // a tap on a row that is being removed does nothing.
                        it.setOnClickListener { view ->
                            myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onDownloadClick(it, p) }
                        }
                    } else {
                        it.setOnClickListener { view ->
                            myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onRemoveClick(it, p) }
                        }
                    }
                }
            }
        }

        // These handlers are attached for podcasts and non-podcasts alike. onItemClick passes the
        // whole row view rather than the card.
        listener?.also {
            holder.cvMyProduct?.setOnClickListener { view ->
                myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onItemClick(holder.itemView, p) }
            }

            holder.btDelete?.also {
                it.setOnClickListener { view ->
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onDeleteClick(it, p) }
                }
            }

            holder.btOptions?.also {
                it.setOnClickListener { view ->
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onOptionsClick(it, p) }
                }
            }

            holder.btShare?.also {
                it.setOnClickListener { view ->
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onShareClick(it, p) }
                }
            }

            holder.btStopDownload?.also {
                it.setOnClickListener { view ->
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onCancelClick(it, p) }
                }
            }

            holder.btPlay?.also {
                it.setOnClickListener { view ->
                    myProductList.getOrNull(holder.absoluteAdapterPosition)?.let { p -> listener?.onPlayClick(it, p) }
                }
            }
        }

        // The notice appears only when the product asks for expiration notices and
        // CustomerSystemService.matchWithLicenses, given the catalog id and an empty list, returns
        // false.
        holder.tvExpiration?.also {
            if (myProduct.product.notifyExpiration && !CustomerSystemService.matchWithLicenses(
                    myProduct.product.catalogId,
                    ArrayList()
                )
            ) {
                val expiresOn = myProduct.product.expireDate
                // Counts whole days from today to the expiry date.
                val daysLeft = Days.daysBetween(
                    LocalDate(),
                    LocalDate(expiresOn)
                ).days
                // Past dates are hidden, and today still shows. For example, an expiry 3 days
                // ahead shows "3" in the string, today shows "0", and yesterday gives -1, which
                // hides the notice.
                if (expiresOn == null || daysLeft < 0) {
                    it.visibility = View.GONE
                } else {
                    val expires = Kite.string.get(R.string.my_product_expire_date, daysLeft.toString())
                    it.text = expires
                    it.visibility = View.VISIBLE
                }
            } else {
                it.visibility = View.GONE
            }

        }

        // Applies the percentage computed at the top of bind. The bar's own visibility was already
        // set by the state branch.
        holder.pbDownloadProgress?.also { it ->
            it.progress = progressDownload
        }

        holder.itemView.contentDescription = myProduct.product.title

        val coverUrl = AppUtil.getProductUrl(myProduct.product)

        // The cover width is named height below, and the card and image dimensions are derived
        // from it later.
        val isTablet = Application.instance.appData.isTablet
        var height = 0

        // Tablet width: the screen minus spacingValue times factor, divided by the configured
        // cover count.
        if (isTablet) {
            val factorScreenWidth = Kite.integer.get(R.integer.my_product_spacing_proportion_tablet)
            val numberCovers = Kite.integer.get(R.integer.my_product_carousel_space_covers_tablet)
            val spacingValueTablet = Kite.dimension.get(R.dimen.my_product_spacing_value_tablet)
            val totalSpace = UIUtil.getScreenWidth()  - (spacingValueTablet * factorScreenWidth)
            height = (totalSpace / numberCovers).toInt()

            // This path lays out four columns with five equal gaps. For example, a 1600 px screen
            // with 360 px covers leaves 160 px, so the interval is 32. The first column gets left
            // 32 and right 16, the middle columns get 16 on each side, and the last gets left 16
            // and right 32. Each gap between columns is then 16+16 = 32, the same as the outer
            // edges.
            if (EnvironmentUtil.canApplyEqualSpacing()) {
                val numberCovers = 4
                val totalSpacing = (UIUtil.getScreenWidth() - (height * numberCovers))
                spaceInterval = (totalSpacing / 5F).toInt()

                val productLayout = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                if (holder.absoluteAdapterPosition % 4 == 0) {
                    productLayout?.setMargins(spaceInterval, spaceInterval, spaceInterval / 2, 0)
                    holder.clMyProduct?.layoutParams = productLayout
                } else if (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) {
                    productLayout?.setMargins(spaceInterval / 2, spaceInterval, spaceInterval / 2, 0)
                    holder.clMyProduct?.layoutParams = productLayout
                } else {
                    productLayout?.setMargins(spaceInterval / 2, spaceInterval, spaceInterval, 0)
                    holder.clMyProduct?.layoutParams = productLayout
                }
            } else {
                // The leftover width after five covers is split by five. The top margin is half an
                // interval, and the column pattern below still cycles over position modulo 4.
                val numberCovers = 5
                val totalSpacing = (UIUtil.getScreenWidth() - (height * numberCovers))
                spaceInterval = (totalSpacing / 5F).toInt()

                val productLayout = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                if (holder.absoluteAdapterPosition % 4 == 0) {
                    productLayout?.setMargins(spaceInterval, spaceInterval / 2, spaceInterval / 2, 0)
                    holder.clMyProduct?.layoutParams = productLayout
                } else if (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) {
                    productLayout?.setMargins(
                        spaceInterval / 2,
                        spaceInterval / 2,
                        spaceInterval / 2,
                        0
                    )
                    holder.clMyProduct?.layoutParams = productLayout
                } else {
                    productLayout?.setMargins(spaceInterval / 2, spaceInterval / 2, spaceInterval, 0)
                    holder.clMyProduct?.layoutParams = productLayout
                }
            }
        } else {
            // Phone width is derived the same way. For example, a 1080 px screen with a spacing
            // value of 20, a factor of 3 and 2 covers gives (1080 - 60) / 2 = 510 px per cover.
            val factorScreenWidth = Kite.integer.get(R.integer.my_product_spacing_proportion)
            val numberCovers = Kite.integer.get(R.integer.my_product_space_covers)
            val spacingValue = Kite.dimension.get(R.dimen.my_product_spacing_value)
            val totalSpace = UIUtil.getScreenWidth() - (spacingValue * factorScreenWidth)
            height = (totalSpace / numberCovers).toInt()
            // Two covers per row on phones
            val totalSpacing = (UIUtil.getScreenWidth() - (height * 2))
            // Continuing the example, 1080 - 1020 leaves 60 px, and three gaps make an interval of
            // 20.
            spaceInterval = (totalSpacing / 3F).toInt()

            val productLayout = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

            if (holder.absoluteAdapterPosition % 2 == 0) {
                productLayout?.setMargins(spaceInterval, spaceInterval, spaceInterval / 2, 0)
                holder.clMyProduct?.layoutParams = productLayout
            } else {
                productLayout?.setMargins(spaceInterval / 2, spaceInterval, spaceInterval, 0)
                holder.clMyProduct?.layoutParams = productLayout
            }
        }

        // Sizes the card from the computed width before the cover is loaded, so the image request
        // targets a view that already has its final size.
        holder.cvMyProduct?.also { card ->

            val imageRounded: Int
            // For podcasts, the whole card is resized to width times 1.2, for example 500 by 600.
            // For other products, only the image height is changed, to width times
            // coverImageMultiplier, and the card keeps its layout height.
            if (ProductHelper.isPodcastType(myProduct.product)) {
                card.layoutParams.width = height
                card.layoutParams.height = (height * coverImageMultiplierForPodcast).toInt()
                imageRounded = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
            } else {
                card.layoutParams.width = height
                val image = holder.ivProduct
                image?.layoutParams?.also { params ->
                    params.height = (height * coverImageMultiplier).toInt()
                }
                imageRounded = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            }

            holder.ivProduct?.also {

                // The load is asynchronous through Coil's shared loader. The tinted placeholder
                // shows until the load finishes, the plain placeholder shows on failure, and
                // corners are rounded with the radius chosen above.
                val imageLoader = SingletonImageLoader.get(it.context)
                val request = ImageRequest.Builder(it.context)
                    .data(coverUrl)
                    .target(it)
                request.placeholder(
                    UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800)
                )
                request.error(R.drawable.ic_product_placeholder)
                request.transformations(RoundedCornersTransformation(imageRounded.toFloat()))

                imageLoader.enqueue(request.build())
            }
        }

        val productResume = myProduct.product

        // The sticker and the theme are applied last, after the state branch has picked icons,
        // because setupTheme tints whatever drawable the download button holds at this point.
        setupSticker(holder, productResume)

        setupTheme(holder, noAction)
    }

    /**
     * The reading sticker shows only when the product's media type string equals "read" and the
     * adapter was built with showMediaTypeIcon. Otherwise it is hidden explicitly, so a recycled
     * row does not keep it.
     */
    private fun setupSticker(holder: ViewHolder, productResume: Product) {
        if (ProductHelper.getProductMediaType(productResume) == "read" && showMediaTypeIcon) {
            showStickerToRead(holder)
        } else {
            hideStickerToRead(holder)
        }
    }

    private fun showStickerToRead(holder: ViewHolder) {
        holder.btStickerToRead?.also { button ->
            button.visibility = View.VISIBLE
            button.setColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.stickerIconColor),
                PorterDuff.Mode.SRC_IN
            )

            // The cast requires the sticker button's background to be a GradientDrawable, and it
            // throws if the layout supplies any other drawable. The stroke width of 2 is in
            // pixels.
            val background = button.background as GradientDrawable
            background.setColor(
                Kite.color.get(Application.instance.appData.currentTheme.stickerBackgroundColor)
            )
            background.setStroke(
                2,
                Kite.color.get(Application.instance.appData.currentTheme.stickerBorderColor)
            )
        }
    }

    private fun hideStickerToRead(holder: ViewHolder) {
        holder.btStickerToRead?.also { button ->
            button.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return myProductList?.size ?: 0
    }

    fun setListener(listener: MyProductListListener) {
        this.listener = listener
    }

    /**
     * Every view is looked up once and may be null when the inflated layout lacks that id. The
     * bind code reaches each of them through ?., so missing views are simply skipped.
     */
    inner class ViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        var btDownload: AppCompatImageButton? = itemView.findViewById(R.id.btDownload)
        var btDelete: AppCompatImageButton? = itemView.findViewById(R.id.btDelete)
        var btShare: AppCompatImageButton? = itemView.findViewById(R.id.btShare)
        var btOptions: AppCompatImageButton? = itemView.findViewById(R.id.btOptions)
        var btCancel: AppCompatImageButton? = itemView.findViewById(R.id.btCancel)
        var pbProcess: ProgressBar? = itemView.findViewById(R.id.pbProcess)
        var pbDownloadProgress: ProgressBar? = itemView.findViewById(R.id.pbDownloadProgress)
        var cvMyProduct: CardView? = itemView.findViewById(R.id.cvMyProduct)
        var clMyProduct: ConstraintLayout? = itemView.findViewById(R.id.clMyProduct)
        var tvExpiration: TextView? = itemView.findViewById(R.id.tvExpiration)
        var btStopDownload : AppCompatImageButton? = itemView.findViewById(R.id.btStopDownload)
        var btPlay : AppCompatImageButton? = itemView.findViewById(R.id.btPlay)
        var btStickerToRead: ImageButton? = itemView.findViewById(R.id.btStickerToRead)

        /**
         * Share is hidden once at creation when sharing is not allowed. For non-podcast rows this
         * is the only place share visibility is set.
         */
        init {
            if (!EnvironmentUtil.canShareContent()) {
                btShare?.also {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The diff must be calculated before clear(), because MyProductDiffCallback is given this same
     * list object, which is then emptied and refilled with the new items. A null list makes the
     * call do nothing, with no update dispatched.
     */
    fun updateItems(newItems: ArrayList<MyProduct>) {

        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")

        if (myProductList == null) return
        val diffResult: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(MyProductDiffCallback(myProductList, newItems))
        diffResult.dispatchUpdatesTo(this)
        myProductList.clear()
        myProductList.addAll(newItems)

        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    /**
     * Rebinds the first item with the given catalogId, which makes onBindViewHolder query the
     * download queue again. The return inside forEach exits the whole function after the first
     * match. If nothing matches, or the list is null, nothing is notified.
     */
    fun notifyDownloadStateChange(catalogId: Long) {
        myProductList?.also {
            myProductList.forEach { myProduct ->
                if (myProduct.catalogId == catalogId) {
                    val index = myProductList.indexOf(myProduct)
                    if (index > -1) {
                        notifyItemChanged(index)
                    }
                    return
                }
            }
        }
    }

    /**
     * Colors the card background and every control for the current theme. The download button
     * takes the checked color only when downloaded is true, which is the noAction value from bind.
     * Progress bars use SRC_IN, and buttons use SRC_ATOP on their current drawables.
     */
    protected open fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        val buttonColor = currentTheme.myProductsItemButtonColor
        val buttonCheckedColor = currentTheme.myProductsItemCheckedButtonColor

        holder.cvMyProduct?.setCardBackgroundColor(Kite.color.get(currentTheme.myProductsItemBackgroundColor))
        holder.btDownload?.drawable?.colorFilter =
            PorterDuffColorFilter(if (!downloaded) Kite.color.get(buttonColor) else Kite.color.get(buttonCheckedColor), PorterDuff.Mode.SRC_ATOP)
        holder.btDelete?.drawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        holder.btOptions?.drawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        holder.btCancel?.drawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        holder.btShare?.drawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
        holder.pbDownloadProgress?.progressDrawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsDownloadProgressColor), PorterDuff.Mode.SRC_IN)
        holder.pbProcess?.indeterminateDrawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(currentTheme.myProductsItemInfiniteProgressBarColor), PorterDuff.Mode.SRC_IN)
        holder.btPlay?.drawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(buttonColor), PorterDuff.Mode.SRC_ATOP)
    }
}
