/*
 * Shows a mixed product list in a RecyclerView, where each ProductListItem's type selects its
 * layout and holder. Product rows appear in a list or grid style, and carousels are nested
 * horizontal RecyclerViews with their own ProductCarouselAdapter. On each bind, the item at the
 * given position is read straight from listData. Product rows load covers through Coil's singleton
 * loader, take text colors from the current theme and show or hide badges. Clicks from product
 * rows and from carousel entries both go to the one ProductListListener.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SeriesTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

/**
 * The adapter keeps a reference to the caller's list, so any change to it must be followed by the
 * usual notify calls. listStyle is read only when holders are created. Only "list" and "grid" give
 * product rows a real layout.
 */
class ProductListAdapter(
    private val context: Context,
    private val listData: ArrayList<ProductListItem>?, private var listStyle: String?, private var showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, so taps are dropped until a listener is assigned. Carousel callbacks read this
     * field when the tap happens, not when the carousel is bound, so assigning it later still
     * takes effect for carousels already on screen.
     */
    var listener: ProductListListener? = null

    /**
     * For a tap inside a carousel, item is the carousel row's own ProductListItem, not an entry
     * per product.
     */
    interface ProductListListener {
        fun onProductItemClick(product: Product, item: ProductListItem)
    }

    /**
     * viewType is the enum ordinal returned by getItemViewType, so both methods must keep
     * comparing ordinals of the same ProductListItemType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        if (viewType == ProductListItemType.SERIES_TITLE.ordinal) {
            val v = inflater.inflate(R.layout.list_item_series_title, parent, false)
            return SeriesTitleViewHolder(v)

        } else if (viewType == ProductListItemType.CAROUSEL.ordinal) {
            val v = inflater.inflate(R.layout.list_item_product_carousel, parent, false)
            return ProductCarouselViewHolder(v)

        } else if (viewType == ProductListItemType.CATEGORY_TITLE.ordinal) {
            val v = inflater.inflate(R.layout.list_item_category_title, parent, false)
            return CategoryTitleViewHolder(v)

        } else if (viewType == ProductListItemType.SPACE.ordinal) {
            val v = inflater.inflate(R.layout.list_item_space, parent, false)
            return SpaceViewHolder(v)

        } else if (viewType == ProductListItemType.PRODUCT.ordinal) {
            // A PRODUCT item whose listStyle is neither "list" nor "grid", including null, matches
            // no branch here. It falls through to the log and the empty holder below.
            if (listStyle == "list") {
                val v = inflater.inflate(R.layout.list_item_product_list, parent, false)
                return ProductViewHolder(v)

            } else if (listStyle == "grid") {
                val v = inflater.inflate(R.layout.list_item_product_grid, parent, false)
                return ProductViewHolder(v)

            }
        }

        // Any unmatched type still gets a holder, because RecyclerView requires onCreateViewHolder
        // to return one.
        Logger.e("[ProductListAdapter : onCreateViewHolder] Unknown type: $viewType")
        val view = inflater.inflate(R.layout.empty_view_holder, parent, false)
        return EmptyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Uses the type the holder was created for, so every branch below matches the class that
        // onCreateViewHolder built.
        val viewType = holder.itemViewType

        if (viewType == ProductListItemType.CAROUSEL.ordinal)
            // The cast relies on onCreateViewHolder pairing CAROUSEL with
            // ProductCarouselViewHolder.
            configureProductCarouselView(listData!![position], holder as ProductCarouselViewHolder)
        else if (viewType == ProductListItemType.CATEGORY_TITLE.ordinal)
            configureCategoryTitleView(holder, position)
        else if (viewType == ProductListItemType.SERIES_TITLE.ordinal)
            configureSeriesTitleView(holder, position)
        else if (viewType == ProductListItemType.SPACE.ordinal)
            configureSpaceView(holder, position)
        else if (viewType == ProductListItemType.PRODUCT.ordinal && holder is ProductViewHolder) {
            val productViewHolder = holder as ProductViewHolder
            configureProductView(productViewHolder, position)

            // Reads catalogType directly, whereas manageDurationView and setupSticker classify the
            // product through ProductHelper.getProductMediaType.
            val mediaType = listData?.get(position)?.product?.catalogType

            // Throws if the inflated product layout has no ivProduct, unlike the null-safe uses of
            // that view elsewhere.
            val coverLayoutParams = productViewHolder.ivProduct!!.layoutParams
            val coverSizeCondition = mediaType == "podcast"

            // Both sizes are written on every bind because holders are recycled between podcast
            // and other products. Podcasts get a square 100 by 100 cover, and everything else gets
            // 100 by 150.
            if (coverSizeCondition) {
                coverLayoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                coverLayoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                productViewHolder.ivProduct?.setLayoutParams(coverLayoutParams)

            } else {
                coverLayoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                coverLayoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_150)
                productViewHolder.ivProduct?.setLayoutParams(coverLayoutParams)
            }
        }
    }

    /**
     * Hides the duration view for "read" items and zero-duration products, and shows it for every
     * other product, so a recycled holder always matches the product it is bound to.
     */
    private fun manageDurationView(holder: ProductListAdapter.ProductViewHolder, product: Product) {
        val mediaType = ProductHelper.getProductMediaType(product)
        if (mediaType == "read" || product.duration == 0) {
            holder.tvDuration?.visibility = View.GONE
        } else {
            holder.tvDuration?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // A null list reports zero items, so RecyclerView never calls the binding methods, which
        // all dereference listData with !!.
        return listData?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal returned here is the viewType that onCreateViewHolder and onBindViewHolder
        // branch on.
        return listData!![position].type.ordinal
    }

    /**
     * A new ProductCarouselAdapter is built on every bind and replaces whatever adapter the
     * recycled holder had. It always uses the "default" style and passes on this adapter's
     * showMediaTypeIcon.
     */
    private fun configureProductCarouselView(
        item: ProductListItem,
        holder: ProductCarouselViewHolder
    ) {

        // The title from the list data is shown only outside the Brisatia environment, where a fixed
        // suggestions string replaces it.
        val title = item.productListData.title

        // The theme color is applied on every bind, so a recycled holder follows a theme change.
        holder.tvTitle?.text = if (EnvironmentHelper.isBrisatia()) Kite.string.get(R.string.title_sugestions) else title
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())
        UIUtil.applyProductCarouselTitleTextSize(holder.tvTitle)

        holder.tvTitle?.let {
            val isBrisatia = EnvironmentHelper.isBrisatia()

            // In Brisatia the title gets a 14dp left inset and an 8dp bottom gap; elsewhere it only
            // gets a 4dp bottom gap.
            if (isBrisatia) {
                it.setPadding(
                    UIUtil.convertDpToPixel(
                        context,
                        14f
                    ).toInt(),
                    0,
                    0,
                    UIUtil.convertDpToPixel(
                        context,
                        8f
                    ).toInt()
                )

            } else {
                it.setPadding(
                    0,
                    0,
                    0,
                    UIUtil.convertDpToPixel(
                        context, 4f
                    ).toInt()
                )
            }
        }


        // Carousel Adapter

        val adapter = ProductCarouselAdapter(context, item.productListData.list, "default", showMediaTypeIcon)
        // Swapping the adapter on the shared RecyclerView keeps the layout manager and animator
        // that were set once in the holder's init.
        holder.rvCarousel?.adapter = adapter

        // Only item taps are forwarded. Delete, cancel, add-to-list and download callbacks are
        // accepted and ignored in this list.
        adapter.listener =
            object : ProductCarouselAdapter.ProductCarouselListener {
                override fun onItemClick(view: View, product: Product) {
                    listener?.onProductItemClick(product, item)
                }

                override fun onDeleteClick(view: View, product: Product) {}

                override fun onCancelClick(view: View, product: Product, listId: Long) {
                }

                override fun onAddToMyProductListClick(
                    view: View,
                    product: Product,
                    listId: Long
                ) {
                }

                override fun onDownloadClick(view: View, product: Product, listId: Long) {
                }

            }
    }

    /**
     * The nested RecyclerView is set up once per holder, and only its adapter changes on each
     * bind.
     */
    inner class ProductCarouselViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val rvCarousel: RecyclerView? = itemView.findViewById(R.id.rvProducts)
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

        init {

            // A GridLayoutManager with span count 1 in horizontal orientation lays the carousel
            // out as a single scrolling row.
            rvCarousel?.layoutManager =
                GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
            rvCarousel?.itemAnimator = DefaultItemAnimator()
            // A change duration of 0 turns off the crossfade for changed items, while add, remove
            // and move animations stay.
            rvCarousel?.itemAnimator?.changeDuration = 0
            rvCarousel?.setHasFixedSize(true)
            // The title size is also applied on each bind in configureProductCarouselView.
            UIUtil.applyProductCarouselTitleTextSize(tvTitle)
        }
    }

    /**
     * Fills a CategoryTitleViewHolder from the item's own title. The text size comes from an
     * integer resource and the left padding from the 16dp dimension.
     */
    private fun configureCategoryTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryTitleViewHolder = holder as CategoryTitleViewHolder
        val item: ProductListItem = listData!![position]

        item.title?.let {
            categoryTitleViewHolder.setTitle(it)
        }

        val textSize = Kite.integer.get(R.integer.product_list_title_text_size)
        categoryTitleViewHolder.setTextSize(textSize)

        val paddingLeft = Kite.dimension.get(R.dimen.dp_16).toInt()
        categoryTitleViewHolder.setPaddingLeft(paddingLeft)
    }

    /**
     * Fills a SeriesTitleViewHolder from the item's product, setting the title and synopsis each
     * only when present.
     */
    private fun configureSeriesTitleView(holder: RecyclerView.ViewHolder, position: Int) {
        val seriesTitleViewHolder = holder as SeriesTitleViewHolder
        val item: ProductListItem = listData!![position]
        val product: Product? = item.product

        product?.let {
            it.title?.let { title ->
                seriesTitleViewHolder.setTitle(title)
            }
        }

        product?.let {
            it.synopsis?.let { synopsis ->
                seriesTitleViewHolder.setSynopsis(synopsis)
            }
        }
    }

    /**
     * item.space is treated as a dp value and converted to pixels before it reaches the holder.
     */
    private fun configureSpaceView(holder: RecyclerView.ViewHolder, position: Int) {
        val spaceViewHolder = holder as SpaceViewHolder
        val item: ProductListItem = listData!![position]
        spaceViewHolder.setSpace(UIUtil.convertDpToPixel(context, item.space.toFloat()).toInt())
    }

    /**
     * Binds every field of a product row. The product may be null: the click listener, duration
     * visibility and sticker are then skipped, and the text fields are set to null.
     */
    private fun configureProductView(holder: ProductViewHolder, position: Int) {

        val item = listData!![position]
        val product = item.product

        if (product != null) {
            manageDurationView(holder, product)

            holder.itemView.setOnClickListener(View.OnClickListener {
                listener?.onProductItemClick(product, item)
            })
        }

        // Podcast and other covers differ only in placeholder drawable. Both use the same drawable
        // on error, tinted grey_800, with the same rounded-corner radius. Loading runs
        // asynchronously and targets this ImageView.
        holder.ivProduct?.run {
            if (ProductHelper.isPodcastType(product)) {
                val productUrl = product?.let { AppUtil.getProductUrl(it) }
                val imageLoader: ImageLoader = SingletonImageLoader.get(context)
                val request = ImageRequest.Builder(context)
                    .data(productUrl)
                    .target(this)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    .error(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    .transformations(
                        RoundedCornersTransformation(
                            this@ProductListAdapter.context.resources
                                .getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()
                        )
                    )
                    .build()
                imageLoader.enqueue(request)
                // maxLines is changed only for podcasts, so other items keep whatever the layout
                // or an earlier bind set.
                holder.tvSynopsis?.maxLines = 4
            } else {
                val productUrl = product?.let { AppUtil.getProductUrl(it) }
                val imageLoader: ImageLoader = SingletonImageLoader.get(context)
                val request = ImageRequest.Builder(context)
                    .data(productUrl)
                    .target(this)
                    .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    .transformations(
                        RoundedCornersTransformation(
                            this@ProductListAdapter.context.resources
                                .getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()
                        )
                    )
                    .build()
                imageLoader.enqueue(request)
            }
        }
        holder.tvProductTitle?.text = product?.title
        holder.tvProductTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())

        holder.tvProductAuthor?.text = product?.author
        holder.tvProductAuthor?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())

        // INVISIBLE, not GONE, keeps the lock badge's space in the layout, so the row's size does
        // not depend on the product.
        holder.clPremiumOnly?.apply {
            if (product != null && CustomerSystemService.showProductLocked(product)) {
                visibility = View.VISIBLE
            } else {
                visibility = View.INVISIBLE
            }
        }

        // The credit badge also uses INVISIBLE when hidden, keeping its space for the same reason.
        if (ProductHelper.isCreditType(product)) {
            holder.clCreditTypeBadge?.apply {
                visibility = View.VISIBLE
            }

        } else {
            holder.clCreditTypeBadge?.apply {
                visibility = View.INVISIBLE
            }
        }

        // The duration is multiplied by 1000, widened to Long and then formatted. For example,
        // 5400 becomes 5400000 before it is passed to the formatter. A null product or null
        // duration leaves the text null.
        val formattedDuration =
            product
                ?.duration
                ?.times(1000)
                ?.let {
                    AppUtil.toClockTimestampInSecondsFormatHourMinute(it.toLong())
                }
        holder.tvDuration?.text = formattedDuration
            ?.let { String.format(it) }

        // A null synopsis becomes an empty string, so the field is cleared rather than left with a
        // previous row's HTML. FROM_HTML_MODE_COMPACT keeps block elements from adding blank
        // lines.
        holder.tvSynopsis?.text = Html.fromHtml(product?.synopsis.orEmpty(), Html.FROM_HTML_MODE_COMPACT)

        // Only products flagged notifyExpiration show the availability line, filled with the day
        // count that Utils.getNumberOfDays returns for expireDate. The line is GONE otherwise, so
        // it takes no space.
        if (product != null && product.notifyExpiration) {
            holder.tvProductAvailability?.apply {
                text = Kite.string.get(
                    R.string.product_availability,
                    Utils.getNumberOfDays(product.expireDate)
                )

                setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())
                visibility = View.VISIBLE
            }

        } else {
            holder.tvProductAvailability?.apply {
                visibility = View.GONE
            }
        }

        product?.let { setupSticker(holder, it) }
    }

    /**
     * The read sticker appears only when the product's media type is "read" and the adapter was
     * built with showMediaTypeIcon. In every other case it is hidden, so a recycled holder never
     * keeps a stale sticker.
     */
    private fun setupSticker(
        holder: ProductViewHolder,
        product: Product
    ) {
        val mediaType = ProductHelper.getProductMediaType(product)
        if (mediaType == "read" && showMediaTypeIcon) {
            showStickerToRead(holder)
        } else {
            hideStickerToRead(holder)
        }
    }

    /**
     * Tints the icon with SRC_IN, which keeps the icon's shape and replaces its color with the
     * theme's sticker icon color. It then recolors the background shape's fill and border.
     */
    private fun showStickerToRead(holder: ProductViewHolder) {
        holder.btStickerToRead?.apply {
            visibility = View.VISIBLE

            Kite.color
                .get(Application.instance.appData.currentTheme.stickerIconColor)
                .toInt()
                .let {
                    setColorFilter(
                        it,
                        PorterDuff.Mode.SRC_IN
                    )
                }

            // The cast requires the button's background in the layout to be a GradientDrawable;
            // any other drawable throws here.
            val background = background as GradientDrawable
            background.apply {
                Kite.color
                    .get(Application.instance.appData.currentTheme.stickerBackgroundColor)
                    .toInt()
                    .let {
                        this.setColor(it)
                    }

                Kite.color
                    .get(Application.instance.appData.currentTheme.stickerBorderColor)
                    .toInt()
                    .let {
                        this.setStroke(2, it) // 2px is the border width
                    }
            }
        }
    }

    /**
     * GONE, so a hidden sticker takes no space in the row.
     */
    private fun hideStickerToRead(holder: ProductViewHolder) {
        holder.btStickerToRead?.visibility = View.GONE
    }

    /**
     * Used for both the list and grid layouts. Every view is looked up as nullable, so either
     * layout may omit one, and each binding step skips a missing view.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivProduct: ImageView? = itemView.findViewById(R.id.ivProduct)
        val tvProductTitle: TextView? = itemView.findViewById(R.id.tvProductTitle)
        val tvProductAuthor: TextView? = itemView.findViewById(R.id.tvProductAuthor)
        val tvSynopsis: TextView? = itemView.findViewById(R.id.tvSynopsis)
        val tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
        val tvProductAvailability: TextView? = itemView.findViewById(R.id.tvProductAvailability)
        val clPremiumOnly: View? = itemView.findViewById(R.id.clPremiumOnly)
        val clCreditTypeBadge: ConstraintLayout? = itemView.findViewById(R.id.clCreditTypeBadge)
        val btStickerToRead: ImageButton? = itemView.findViewById(R.id.btStickerToRead)
    }
}
