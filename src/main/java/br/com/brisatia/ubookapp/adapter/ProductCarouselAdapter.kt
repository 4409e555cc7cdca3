/*
 * Binds a list of products to carousel cells, sizing each cover from the screen width and showing
 * download, favorite, lock, credit and media-type badges. For each row, onBindViewHolder reads the
 * product's favorite membership from MyProductRepository and its queue entry from
 * DownloadQueueSystemService, then hands off to overridable helpers for cover size, image loading,
 * access text and tinting. Clicks are passed to the optional ProductCarouselListener, with the
 * product looked up by the row's position when the click happens. While attached to a RecyclerView
 * the adapter is an EventBus subscriber, and download-state events rebind the matching row.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that variants can swap the item layout, icons, theme and list id. productList is read on
 * every bind and click and is not copied, so the owner must call the notify methods after changing
 * it.
 */
open class ProductCarouselAdapter(
    protected val context: Context,
    protected val productList: ArrayList<Product>,
    protected val productListAppTemplate: String,
    protected val showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<ProductCarouselAdapter.ViewHolder>(), CoroutineScope {

    /**
     * Coroutines started with launch run on the main thread unless another dispatcher is given, as
     * the favorite click does for its repository read.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    /**
     * Click listeners are attached during bind only while this is non-null, so set it before the
     * rows are first bound.
     */
    var listener: ProductCarouselListener? = null

    /**
     * The four icon getters below are open so subclasses can swap artwork; the download pair is
     * chosen by queue state and the favorite pair by list membership.
     */
    protected open val productDownloadUncheckedIconRes: Int get() = R.drawable.ic_product_download_unchecked
    protected open val productDownloadCheckedIconRes: Int get() = R.drawable.ic_product_download_checked
    protected open val productInMyProductListCheckedIconRes: Int get() = R.drawable.ic_favorite_on
    protected open val productInMyProductListUncheckedIconRes: Int get() = R.drawable.ic_favorite_off
    /**
     * Read once when the adapter is built, so a theme change later is not seen by setupTheme;
     * showStickerToRead reads the theme again on every call instead.
     */
    protected open val currentTheme: BaseTheme = Application.getInstance().appData.currentTheme
    /**
     * Defaults to -1 and is passed to the repository lookup, the queue lookup and the download,
     * cancel and favorite callbacks, so subclasses override it to tie rows to a specific list.
     */
    protected open val listId: Long get() = -1L

    interface ProductCarouselListener {
        /**
         * Callback for item click
         */
        fun onItemClick(view: View, product: Product)

        /**
         * Callback for download button click
         */
        fun onDownloadClick(view: View, product: Product, listId: Long)

        /**
         * Callback for delete button click
         */
        fun onDeleteClick(view: View, product: Product)

        /**
         * Callback for cancel button click
         */
        fun onCancelClick(view: View, product: Product, listId: Long)

        /**
         * Callback for add/remove in myproduct list button click
         */
        fun onAddToMyProductListClick(view: View, product: Product, listId: Long)
    }

    /**
     * Registering here and unregistering in onDetachedFromRecyclerView keeps the subscription
     * paired with one attachment; EventBus throws if the same object registers twice while still
     * registered.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        EventBus.getDefault().register(this)
    }

    /**
     * Without this unregister, EventBus would keep a reference to the adapter and keep delivering
     * download events after the list is gone.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Layout resource used for each item
     */
    protected open fun getLayoutForItem(): Int {
        // Subclasses may return a layout that lacks some views, which is why every ViewHolder
        // field is nullable.
        return R.layout.list_item_product_carousel_item
    }

    /**
     * Create the item layout based on layout id provided
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(getLayoutForItem(), parent, false)
        return ViewHolder(view)
    }

    /**
     * Bind the item with a product
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productList[position]
        // Both lookups run synchronously on the main thread during bind, and both take listId.
        val hasProductFavorited =
            MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
        val queueItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0,
            listId,
            product.engine
        )
        // Width comes from the screen width less padding times spacing proportion, split across
        // the visible cover count. Height is width times the height proportion, an integer
        // resource divided by 10. Podcasts are square. With invented values of 1080 px width, 16
        // px padding, proportion 3 and 3 covers, width is (1080 - 48) / 3 = 344, and a proportion
        // resource of 15 gives height 344 * 1.5 = 516.
        var finalWidth: Int
        var finalHeight: Int

        // Tablets use their own resource set and ignore productListAppTemplate.
        if (Application.getInstance().appData.isTablet) {
            val carouselSpacingProportion =
                Kite.integer[R.integer.product_carousel_spacing_proportion_tablet]
            val spaceCovers = Kite.integer[R.integer.product_carousel_space_covers_tablet]
            val proportion =
                Kite.integer[R.integer.product_carousel_cell_height_proportion_tablet].toDouble() / 10.0
            val mPaddingSafe = Kite.dimension[R.dimen.product_carousel_spacing_value_tablet]
            finalWidth =
                ((UIUtil.getScreenWidth().toFloat() - (mPaddingSafe * carouselSpacingProportion)) / spaceCovers).toInt()
            finalHeight = if (!ProductHelper.isPodcastType(product)) {
                (finalWidth * proportion).toInt()
            } else {
                finalWidth
            }
        } else {
            val carouselSpacingProportion: Int
            val spaceCovers: Int
            val proportion: Double
            val mPaddingSafe: Float

            // Only the exact string "larger" selects the large spacing and cover-count resources;
            // any other template value uses the default set. Both branches share the same height
            // proportion and padding resources.
            if (productListAppTemplate == "larger") {
                carouselSpacingProportion =
                    Kite.integer[R.integer.product_carousel_spacing_proportion_large]
                spaceCovers = Kite.integer[R.integer.product_carousel_space_covers_large]
                proportion = (Kite.integer[R.integer.product_carousel_cell_height_proportion].toDouble()) / 10.0
                mPaddingSafe = Kite.dimension[R.dimen.product_carousel_spacing_value]
                finalWidth =
                    ((UIUtil.getScreenWidth().toFloat() - (mPaddingSafe * carouselSpacingProportion)) / spaceCovers).toInt()
                finalHeight = if (!ProductHelper.isPodcastType(product)) {
                    (finalWidth * proportion).toInt()
                } else {
                    finalWidth
                }
            } else {
                carouselSpacingProportion =
                    Kite.integer[R.integer.product_carousel_spacing_proportion]
                spaceCovers = Kite.integer[R.integer.product_carousel_space_covers]
                proportion = (Kite.integer[R.integer.product_carousel_cell_height_proportion].toDouble()) / 10.0
                mPaddingSafe = Kite.dimension[R.dimen.product_carousel_spacing_value]
                finalWidth =
                    ((UIUtil.getScreenWidth().toFloat() - (mPaddingSafe * carouselSpacingProportion)) / spaceCovers).toInt()
                finalHeight = if (!ProductHelper.isPodcastType(product)) {
                    (finalWidth * proportion).toInt()
                } else {
                    finalWidth
                }
            }
        }

        // Sizes are applied before the image request is queued in configureImageView, so the cover
        // view already has its final dimensions.
        setupCarouselCover(holder, finalWidth, finalHeight)

        // Controls download button's state and visibility
        when (queueItem.state) {
            // Not queued: the unchecked download icon is shown and the cancel button and both
            // progress bars are hidden.
            DownloadStateEnum.NOT_ON_QUEUE -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
            }

            // DOWNLOADING, ON_QUEUE and PROCESSING all hide the download button and show cancel
            // plus both progress bars; they differ only in the log line.
            DownloadStateEnum.DOWNLOADING -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloading...")
            }

            DownloadStateEnum.ON_QUEUE -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Processing...")
            }

            DownloadStateEnum.PROCESSING -> {
                holder.btDownload?.visibility = View.INVISIBLE
                holder.btCancel?.visibility = View.VISIBLE
                holder.pbProcess?.visibility = View.VISIBLE
                holder.pbDownloadProgress?.visibility = View.VISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Processing...")
            }

            // Downloaded: the checked icon replaces the download icon, and setupTheme later tints
            // it with the checked color.
            DownloadStateEnum.DOWNLOADED -> {
                holder.btDownload?.setImageResource(productDownloadCheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Downloaded")
            }

            // ERROR and any other state look the same as NOT_ON_QUEUE, so the user can start the
            // download again.
            DownloadStateEnum.ERROR -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Error")
            }

            else -> {
                holder.btDownload?.setImageResource(productDownloadUncheckedIconRes)
                holder.btDownload?.visibility = View.VISIBLE
                holder.btCancel?.visibility = View.INVISIBLE
                holder.pbProcess?.visibility = View.INVISIBLE
                holder.pbDownloadProgress?.visibility = View.INVISIBLE
                holder.btDelete?.visibility = View.VISIBLE
                Logger.d("ProductCarouselAdapter : Unknown")
            }
        }
        //Update download progress value
        holder.pbDownloadProgress?.setProgress(queueItem.progress)

        //Handle product availability status
        holder.clPremiumOnly?.let {
            // Locked products show the premium overlay. INVISIBLE keeps its space in the layout,
            // so the cell does not change size.
            if (CustomerSystemService.showProductLocked(product)) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
        }

        // Credit products show their badge; as with the overlay, hiding it keeps the layout space.
        if (ProductHelper.isCreditType(product)) {
            holder.clCreditTypeBadge?.visibility = View.VISIBLE
        } else {
            holder.clCreditTypeBadge?.visibility = View.INVISIBLE
        }

        //Handle add to my product list button icon
        if(hasProductFavorited) {
            // Reflects the membership read at the top of bind; the click handler reads it again
            // rather than trusting this value.
            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
        }

        //Fill content description fields
        holder.itemView.contentDescription = product.title + ".\n" + product.author
        // Image loading runs before checkProductAccess, which then sets the cover's accessibility
        // text and the read sticker.
        configureImageView(product, holder)
        // A subclass overriding checkProductAccess should still call setupSticker, which is
        // private and only reached from here.
        checkProductAccess(product, holder)

        // Downloaded state
        setupTheme(holder, queueItem.state == DownloadStateEnum.DOWNLOADED)

        //Handle audience field visibility
        if (product.isSerie) {
            // The else branch still fills tvPlayCount for non-series products, even though the
            // container is hidden.
            holder.clPlayCount?.visibility = View.GONE
        } else {
            holder.tvPlayCount?.setText(UIUtil.getFormattedAudienceForProductRating(product.audience))
        }

        // Play count stays hidden for all products
        holder.clPlayCount?.visibility = View.GONE

        // Set up click listener
        if (this.listener != null) {
            // The product is read from the holder's current position at click time rather than
            // captured from this bind, so a later move of the row still reports the right product.
            // This position can be NO_POSITION (-1) if the row is being removed, in which case the
            // item click is ignored.
            holder.itemView.setOnClickListener {
                // The holder's init listener is replaced here, so this handler and not
                // ViewHolder.onClick runs whenever a listener is set.
                val position = holder.absoluteAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onItemClick(
                    holder.itemView,
                    productList[position]
                )
            }
            // The other buttons use getOrNull on the live position, so a stale or NO_POSITION
            // index drops the click instead of throwing.
            holder.btDownload?.let {
                it.setOnClickListener { _ ->
                    listener?.onDownloadClick(
                        it,
                        productList.getOrNull(holder.absoluteAdapterPosition) ?: return@setOnClickListener,
                        listId
                    )
                }
            }
            holder.btDelete?.let {
                it.setOnClickListener { _ ->
                    listener?.onDeleteClick(
                        it,
                        productList.getOrNull(holder.absoluteAdapterPosition) ?: return@setOnClickListener
                    )
                }
            }
            // The null check and the let both skip layouts that have no cancel button.
            if (holder.btCancel != null) {
                holder.btCancel?.let {
                    it.setOnClickListener { button ->
                        listener?.onCancelClick(
                            button,
                            productList.getOrNull(holder.absoluteAdapterPosition) ?: return@setOnClickListener,
                            listId
                        )
                    }
                }
            }
            if (holder.btAddToMyProductList != null) {
                holder.btAddToMyProductList?.let {
                    // The repository is read again on the IO dispatcher at click time, so the icon
                    // flip is based on the stored state and not on the value captured when the row
                    // was bound.
                    it.setOnClickListener { view ->
                        launch(Dispatchers.IO) {
                            // Uses the product captured at bind time, while the listener below
                            // gets the product at the row's current position.
                            val hasProductFavorited = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)

                            withContext(Dispatchers.Main) {
                                // The icon is set to the opposite of the stored membership before
                                // the listener is told, so the button changes at once without
                                // waiting for a rebind.
                                if (hasProductFavorited) {
                                    holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
                                } else {
                                    holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
                                }

                                // If the row has no position by the time the main-thread block
                                // runs, the icon has already flipped but the listener is not
                                // called.
                                listener?.onAddToMyProductListClick(view, productList.getOrNull(holder.absoluteAdapterPosition) ?: return@withContext, listId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only an accessible product gets its plain title as the cover description. Every denial
     * reason, named or not, gets the title plus the not-free suffix. Open so subclasses can change
     * the handling.
     */
    protected open fun checkProductAccess(product: Product, holder: ViewHolder) {
        val check = CustomerSystemService.canAccessProduct(product)
        when {
            check.canAccess -> {
                setFreeProductContentDescription(holder, product)
            }
            check.reason == "unauthorized" -> {
                setExclusiveProductContentDescription(
                    holder,
                    product
                )
            }
            check.reason == "not-logged" -> {
                setExclusiveProductContentDescription(
                    holder,
                    product
                )
            }
            check.reason == "product-type-not-allowed" -> {
                setExclusiveProductContentDescription(
                    holder,
                    product
                )
            }
            check.reason == "product-engine-not-allowed" -> {
                setExclusiveProductContentDescription(
                    holder,
                    product
                )
            }
            else -> {
                setExclusiveProductContentDescription(holder, product)
            }
        }
        // The sticker is set last, whatever the access outcome.
        setupSticker(holder, product)
    }

    /**
     * Tints the download, delete and cancel icons with the theme's button color, swapping in the
     * checked color for the download icon when the item is downloaded. The progress bars get their
     * own theme colors.
     */
    protected open fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        val themeColorLightGray = currentTheme.myProductsItemButtonColor
        val themeColorPrimary = currentTheme.myProductsItemCheckedButtonColor

        // SRC_ATOP keeps the icon's alpha shape and paints its visible pixels in the theme color.
        holder.btDownload?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[if (downloaded) themeColorPrimary else themeColorLightGray],
                PorterDuff.Mode.SRC_ATOP
            )
        )
        holder.btDelete?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[themeColorLightGray],
                PorterDuff.Mode.SRC_ATOP
            )
        )
        holder.btCancel?.drawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[themeColorLightGray],
                PorterDuff.Mode.SRC_ATOP
            )
        )
        // SRC_IN is used for the progress drawables, so only the drawn parts of the determinate
        // track and the spinner are recolored.
        holder.pbDownloadProgress?.progressDrawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[currentTheme.myProductsDownloadProgressColor],
                PorterDuff.Mode.SRC_IN
            )
        )
        holder.pbProcess?.indeterminateDrawable?.setColorFilter(
            PorterDuffColorFilter(
                Kite.color[currentTheme.myProductsItemInfiniteProgressBarColor],
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    /**
     * The read sticker appears only when the media type is exactly "read" and the adapter was
     * built with showMediaTypeIcon set to true; in all other cases it is removed with GONE.
     */
    private fun setupSticker(holder: ViewHolder, product: Product) {
        if (ProductHelper.getProductMediaType(product) == "read" && showMediaTypeIcon) {
            showStickerToRead(holder)
        } else {
            hideStickerToRead(holder)
        }
    }

    private fun showStickerToRead(holder: ViewHolder) {
        holder.btStickerToRead?.let {
            it.visibility = View.VISIBLE
            it.setColorFilter(
                Kite.color[Application.getInstance().appData.currentTheme.stickerIconColor],
                PorterDuff.Mode.SRC_IN
            )
            // The sticker's background must be a GradientDrawable or this cast throws
            // ClassCastException. The fill and a 2-pixel stroke are set on that drawable directly.
            val background = it.background as GradientDrawable
            background.setColor(Kite.color[Application.getInstance().appData.currentTheme.stickerBackgroundColor])
            background.setStroke(
                2,
                Kite.color[Application.getInstance().appData.currentTheme.stickerBorderColor]
            )
        }
    }

    private fun hideStickerToRead(holder: ViewHolder) {
        holder.btStickerToRead?.visibility = View.GONE
    }

    /**
     * Writes into the existing layout params without calling requestLayout. This relies on bind
     * running before the RecyclerView lays the row out, and does nothing if ivProduct or its
     * params are null.
     */
    protected open fun setupCarouselCover(holder: ViewHolder, cellWidth: Int, cellHeight: Int) {
        holder.ivProduct?.layoutParams?.apply {
            width = cellWidth
        }
        holder.ivProduct?.layoutParams?.apply {
            height = cellHeight
        }
    }

    /**
     * Podcasts ask for a square image sized by one dimension with the podcast corner radius. Other
     * products ask for a rectangle with separate width and height and the standard radius. Both
     * paths use the same tinted drawable as placeholder and error image.
     */
    protected open fun configureImageView(product: Product, holder: ViewHolder) {
        holder.ivProduct?.let {
            var imgUrl: String = ""
            var placeholderId: Int
            var imgRadius: Int

            if (ProductHelper.isPodcastType(product)) {
                placeholderId = R.drawable.ic_product_podcast_placeholder
                val width = Kite.dimension[R.dimen.cover_square_image_size].toInt()
                imgUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    product.coverImage,
                    width
                )
                // The radius is in pixels and is handed to RoundedCornersTransformation as a
                // float.
                imgRadius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
            } else {
                placeholderId = R.drawable.ic_product_placeholder
                val width = Kite.dimension[R.dimen.cover_rectangular_image_width].toInt()
                val height = Kite.dimension[R.dimen.cover_rectangular_image_height].toInt()
                imgUrl = AppUtil.getImageUrlFromNameAndSize(
                    product.catalogId,
                    product.catalogType,
                    product.coverImage,
                    width,
                    height
                )
                imgRadius = holder.itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            }

            // Use of Coil for image loading and caching
            val imageLoader = SingletonImageLoader.get(it.context)
            // Coil targets the ImageView directly, so a recycled row gets its new request through
            // the same view and Coil replaces the earlier one.
            imageLoader.enqueue(
                ImageRequest.Builder(it.context)
                    .data(imgUrl)
                    .target(it)
                    .placeholder(UIUtil.drawableColorChange(placeholderId, R.color.grey_800))
                    .error(UIUtil.drawableColorChange(placeholderId, R.color.grey_800))
                    .transformations(RoundedCornersTransformation(imgRadius.toFloat()))
                    .build()
            )
        }
    }

    /**
     * Appends the not-free label after a comma so screen readers announce the title first.
     */
    private fun setExclusiveProductContentDescription(holder: ViewHolder, product: Product) {
        holder.ivProduct?.let {
            it.contentDescription = product.title + ", " + Kite.string[R.string.content_description_is_not_free_content]
        }
    }

    /**
     * The plain title is used only when checkProductAccess finds the product accessible.
     */
    private fun setFreeProductContentDescription(holder: ViewHolder, product: Product) {
        holder.ivProduct?.let {
            it.contentDescription = product.title
        }
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    /**
     * Holder definition for handling views
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Each view is looked up once per holder and can be null when the inflated layout lacks
         * that id; the bind code uses safe calls on all of them.
         */
        internal var container: View? = itemView.findViewById(R.id.container)
        internal var ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        internal var clPlayCount: ConstraintLayout? = itemView.findViewById(R.id.clPlayCount)
        internal var tvPlayCount: TextView? = itemView.findViewById(R.id.tvPlayCount)
        internal var clPremiumOnly: View? = itemView.findViewById(R.id.clPremiumOnly)
        internal var clCreditTypeBadge: ConstraintLayout? = itemView.findViewById(R.id.clCreditTypeBadge)
        internal var btAddToMyProductList: ImageButton? = itemView.findViewById(R.id.btAddToMyProductList)
        internal var btStickerToRead: ImageButton? = itemView.findViewById(R.id.btStickerToRead)
        internal var btDownload: AppCompatImageButton? = itemView.findViewById(R.id.btDownload)
        internal var btDelete: AppCompatImageButton? = itemView.findViewById(R.id.btDelete)
        internal var btCancel: AppCompatImageButton? = itemView.findViewById(R.id.btCancel)
        internal var pbProcess: ProgressBar? = itemView.findViewById(R.id.pbProcess)
        internal var pbDownloadProgress: ProgressBar? = itemView.findViewById(R.id.pbDownloadProgress)

        /**
         * This default listener only matters when no adapter listener is set at bind time;
         * otherwise onBindViewHolder replaces it.
         */
        init {
            itemView.setOnClickListener(this)
        }

        /**
         * Indexes by absoluteAdapterPosition without a range check, unlike the bind-time handlers.
         */
        override fun onClick(v: View) {
            val products = productList
            listener?.onItemClick(v, products[absoluteAdapterPosition])
        }
    }

    /**
     * Finds the first product whose catalogId matches and rebinds only that row, which then reads
     * fresh queue state. It returns after the first match, so later duplicates are not refreshed,
     * and it does nothing when no product matches.
     */
    private fun notifyDownloadStateChange(catalogId: Long) {
        for (it in productList) {
            if (it.catalogId == catalogId) {
                // indexOf goes through equals, so the index found may differ from the loop's own
                // element when products compare equal.
                val index = productList.indexOf(it)
                if (index > -1) {
                    notifyItemChanged(index)
                }
                return
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, as notifyItemChanged requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(
        event: EventDownloadQueueItemStateChangedByCatalogId?
    ) {
        if (event == null) return
        // The queue item's itemId is compared with each product's catalogId.
        notifyDownloadStateChange(event.queueItem.itemId)
    }

}
