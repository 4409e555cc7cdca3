/*
 * Backs a RecyclerView for a serie product's detail page. Rows whose data type is TOP show the
 * serie's own cover, synopsis, duration, availability and favorite toggle. SERIE rows each show
 * one member product, picked from serieProductList through the row's serieIndex.
 * onCreateViewHolder and onBindViewHolder dispatch on getItemViewType, which reads the type of the
 * matching entry in items, while images load asynchronously through Coil and colours come from the
 * current theme via Kite. The favorite toggle reads MyProductRepository, flips its icon at once,
 * then adds or removes on the IO dispatcher and posts a toast back on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.serie.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.listener.ProductDetailsListener
import br.com.brisatia.ubookapp.model.ProductSerieDetailsData
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.request.ImageResult

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * items drives the row count and row types and may be null, which yields an empty list.
 * serieProductList holds the member products that SERIE rows point into by index. The two icon
 * resources are the checked and unchecked images for the favorite toggle.
 */
class ProductSerieDetailsAdapter(
    private val context: Context,
    private val items: ArrayList<ProductSerieDetailsData>?,
    private val product: Product,
    private val serieProductList: ArrayList<Product>,
    private val showMediaTypeIcon: Boolean,
    private var productInMyProductListCheckedIconRes: Int,
    private var productInMyProductListUncheckedIconRes: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Receives row clicks. It must be set through setListener with a non-null value before any
     * SERIE row is clicked, because the click handler dereferences it with !!.
     */
    private var listener: ProductDetailsListener? = null

    /**
     * launch calls that name no dispatcher run on the main thread, so work that touches views can
     * go straight into them.
     */
    override val coroutineContext = Dispatchers.Main

    /**
     * These constants are compared directly against ProductSerieDetailsData.type and double as the
     * RecyclerView view types, so both sides must use the same numbers.
     */
    companion object {
        private const val TOP = 0
        private const val SERIE = 1
    }


    /**
     * Inflates the top layout for TOP and the serie row layout for every other view type, so the
     * view holder class always matches the cast done in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == TOP) {
            return ProductSerieDetailsTopViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    getLayoutForTopProductDetails(),
                    parent,
                    false
                )
            )
        } else if (viewType == SERIE) {
            return ProductSerieViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    getLayoutForProductSerie(),
                    parent,
                    false
                )
            )
        } else {
            return ProductSerieViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    getLayoutForProductSerie(),
                    parent,
                    false
                )
            )
        }

    }

    /**
     * A TOP bind fills the header and then re-reads favorite state, so the icon reflects the
     * repository each time the header is rebound.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (getItemViewType(position)) {
            TOP -> {
                productDetailsTop(viewHolder as ProductSerieDetailsTopViewHolder, position)
                this@ProductSerieDetailsAdapter.checkProductAsFavorite(viewHolder, product)
            }
            SERIE -> productSerieHolder(viewHolder as ProductSerieViewHolder, position)
        }

    }

    /**
     * Fills the header from the adapter's product, not from items[position]. The header therefore
     * always describes the serie itself, whatever row data sits at that position.
     */
    private fun productDetailsTop(viewHolder: ProductSerieDetailsTopViewHolder, position: Int) {

        // The rounded background shape is tinted with the theme's detail background colour before
        // being set, so the border matches the container colour set just below.
        viewHolder.imBorder?.let {

            var productsDetailBackGround =
                Kite.color[Application.instance.appData.currentTheme.productsDetailColorBackGround]
            var bg = Kite.drawable[R.drawable.shape_background_rounded_home]
            DrawableCompat.setTint(DrawableCompat.wrap(bg), productsDetailBackGround)
            it.background = bg
        }

        viewHolder.clContainer?.let {
            it.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.productsDetailColorBackGround])
        }

        // Coil loads the cover asynchronously into the view. The listener's onSuccess re-applies
        // the same position rule as the code after this block, so a load that finishes later
        // cannot undo the visibility chosen here.
        viewHolder.imSerieProductCover?.let {
            var productImage: String? = null
            productImage = AppUtil.getProductUrl(product)

            var imSerieProductCoverImageLoader = Coil.imageLoader(it.context)


            val imSerieProductCoverRequest = ImageRequest.Builder(it.context)
                .data(productImage)
                .target(it)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) {

                    }

                    override fun onCancel(request: ImageRequest) {

                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {

                        viewHolder.imSerieProductCover.visibility = View.VISIBLE

                    }

                    override fun onSuccess(
                        request: ImageRequest,
                        result: SuccessResult
                    ) {
                        if (position == 0) {
                            viewHolder.imSerieProductCover.visibility = View.GONE
                        } else {
                            viewHolder.imSerieProductCover.visibility = View.VISIBLE
                        }

                    }

                })
                .build()

            imSerieProductCoverImageLoader.enqueue(imSerieProductCoverRequest)
        }

        // At position 0 the cover stays hidden and at any other position it is shown. The !!
        // requires the top layout to contain imSerieProductCover even though the field is declared
        // nullable.
        if (position == 0) {
            viewHolder.imSerieProductCover!!.visibility = View.GONE
        } else {
            viewHolder.imSerieProductCover!!.visibility = View.VISIBLE
        }

        viewHolder.tvSynopsis.text = product.synopsis

        viewHolder.tvDuration?.let {
            // duration is multiplied by 1000 before formatting; for example a duration of 5400 is
            // passed on as 5400000.
            var date = AppUtil.toClockTimestampInSecondsFormatHourMinute(product.duration * 1000)
            it.text = String.format(date)
        }

        viewHolder.tvTitle?.let {
            it.text = product.title
        }

        // Only products flagged with notifyExpiration show the availability line, filled with the
        // day count that Utils.getNumberOfDays returns for expireDate. Otherwise the line is
        // removed from the layout.
        if (product.notifyExpiration) {
            viewHolder.tvSerieProductAvailability.text =
                Kite.string[R.string.product_availability_text, Utils.getNumberOfDays(product.expireDate)]
            viewHolder.tvSerieProductAvailability.visibility = View.VISIBLE
        } else {
            viewHolder.tvSerieProductAvailability.visibility = View.GONE
        }


    }

    /**
     * A null items list reports zero rows, so getItemViewType and onBindViewHolder are never
     * reached with a null list.
     */
    override fun getItemCount() = items?.size ?: 0

    /**
     * Any type other than TOP or SERIE falls to the base implementation, which returns 0. For
     * example, an item of type 7 is treated as TOP and gets the header holder.
     */
    override fun getItemViewType(position: Int): Int {

        val item = items!![position]
        return when (item.type) {
            TOP -> TOP
            SERIE -> SERIE
            else -> super.getItemViewType(position)
        }

    }

    fun setListener(listener: ProductDetailsListener?) {
        this.listener = listener
    }

    /**
     * Non-null fields such as tvSynopsis, imFavorite, btFavorite and tvSerieProductAvailability
     * require the top layout to contain those ids. The fields typed as nullable tolerate a missing
     * view.
     */
    inner class ProductSerieDetailsTopViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val clContainer = itemView.findViewById<ConstraintLayout>(R.id.clContainer)
        val imBorder = itemView.findViewById<ImageView>(R.id.imBorder)
        val imSerieProductCover: ImageView? = itemView.findViewById(R.id.imSerieProductCover)
        val tvSynopsis: TextView = itemView.findViewById(R.id.tvSynopsis)
        val imFavorite: ImageView = itemView.findViewById(R.id.imFavorite)
        val btFavorite: ConstraintLayout = itemView.findViewById(R.id.btFavorite)
        val tvSerieProductAvailability: TextView =
            itemView.findViewById(R.id.tvSerieProductAvailability)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
    }

    /**
     * All fields are nullable, so the serie row layout may omit any of these views and each binder
     * checks before use.
     */
    inner class ProductSerieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val btToRead: ImageButton? = itemView.findViewById(R.id.btToRead)
        val btToListen: ImageButton? = null
        val imageProgress: ProgressBar? = itemView.findViewById(R.id.imageProgress)
        val imCoverSerieImageContainer: ImageView? = itemView.findViewById(R.id.image)
        val tvProductSerietListTitle: TextView? =
            itemView.findViewById(R.id.tvProductSerietListTitle)
        val tvProductSerieListSynopsis: TextView? =
            itemView.findViewById(R.id.tvProductSerieListSynopsis)
        val tvProductSerieAvailability: TextView? =
            itemView.findViewById(R.id.tvProductSerieAvailability)
        val tvPublisher: TextView? = itemView.findViewById(R.id.tvPublisher)
        val tvDuration: TextView? = itemView.findViewById(R.id.tvDuration)
        val viewImage: View? = itemView.findViewById(R.id.viewImage)

        init {
            // adapterPosition is read when the click happens, not when the holder is created. The
            // same holder can be rebound to different rows, and the click resolves whichever row
            // it currently shows.
            itemView.setOnClickListener {
                listener!!.onClick(it, adapterPosition)

                // Each row maps to its serie item through its serieIndex
                AppUtil.processProductAction(
                    context,
                    serieProductList[items!![adapterPosition].serieIndex],
                    product.title
                )
            }
        }

    }

    /**
     * Layout choices are kept in these getters so that onCreateViewHolder inflates through one
     * place per view type.
     */
    protected fun getLayoutForProductSerie(): Int {

        return R.layout.list_item_product_serie_details
    }

    protected fun getLayoutForTopProductDetails(): Int {
        return R.layout.list_item_product_serie_details_top
    }

    /**
     * Every favorite lookup, add and remove in this adapter uses this list id, so all of them
     * target the same list.
     */
    protected fun getMyProductListId(): Long {
        return -1
    }

    /**
     * The click listener is detached while the icon is changed and then reattached for this
     * holder, so the toggle always acts on the holder most recently bound.
     */
    private fun setFavoriteButtonChecked(
        viewHolder: ProductSerieDetailsTopViewHolder,
        checked: Boolean
    ) {
        viewHolder.btFavorite.setOnClickListener(null)
        changeImageFavorite(viewHolder.imFavorite, checked)
        viewHolder.btFavorite.setOnClickListener { this@ProductSerieDetailsAdapter.onFavoriteCheckedChanged(viewHolder) }
    }

    /**
     * The repository lookup runs synchronously during binding, on the thread that called
     * onBindViewHolder.
     */
    private fun checkProductAsFavorite(
        viewHolder: ProductSerieDetailsTopViewHolder,
        product: Product
    ) {
        val hasCatalog = MyProductRepository.hasByCatalogIdAndListId(
            product.catalogId,
            this@ProductSerieDetailsAdapter.getMyProductListId()
        )
        setFavoriteButtonChecked(viewHolder, hasCatalog)
    }

    /**
     * The current state is read from the repository again at click time instead of from the icon,
     * and the icon flips immediately. The service call then completes in the background without
     * waiting.
     */
    private fun onFavoriteCheckedChanged(viewHolder: ProductSerieDetailsTopViewHolder) {
        if (MyProductRepository.hasByCatalogIdAndListId(
                product.catalogId,
                this@ProductSerieDetailsAdapter.getMyProductListId()
            )
        ) {
            this@ProductSerieDetailsAdapter.onRemoveFavorite(context, product)
            this@ProductSerieDetailsAdapter.changeImageFavorite(viewHolder.imFavorite, false)
        } else {
            this@ProductSerieDetailsAdapter.onAddFavorite(context, product)
            changeImageFavorite(viewHolder.imFavorite, true)
        }
    }

    /**
     * Shows the checked or unchecked icon supplied to the constructor, so callers can choose the
     * artwork for each state.
     */
    private fun changeImageFavorite(imageView: ImageView, check: Boolean) {
        if (check) {
            imageView.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            imageView.setImageResource(productInMyProductListUncheckedIconRes)
        }
    }

    /**
     * The analytics event and the add request run on the IO dispatcher. The nested launch returns
     * to the main thread for the toast, which is shown only when the service reports that the
     * product was added.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onAddFavoriteProduct(
                product.catalogType,
                product.catalogId,
                product.title
            )
            val result = MyProductSystemService.add(
                product.catalogId,
                this@ProductSerieDetailsAdapter.getMyProductListId(),
                CustomerHelper.getToken()
            )
            launch(Dispatchers.Main) {
                if (context != null && result.added) {
                    Toast.makeText(
                        context,
                        Kite.string[R.string.favorite_added],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Beyond removing the product from the list, this stops playback if that catalog item is being
     * listened to and stops its download. The toast is shown on the main thread only when the
     * service reports removed.
     */
    private fun onRemoveFavorite(context: Context?, product: Product) {
        launch(Dispatchers.IO) {
            AppEvents.onRemoveFavoriteProduct(
                product.catalogType,
                product.catalogId,
                product.title
            )
            val result = MyProductSystemService.remove(
                product.catalogId,
                this@ProductSerieDetailsAdapter.getMyProductListId(),
                CustomerHelper.getToken()
            )
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            // context!! relies on the caller passing a non-null context. onFavoriteCheckedChanged
            // passes the adapter's own context, which is non-null.
            DownloadBackgroundService.actionStop(context!!, product.catalogId, 0L, true)
            launch(Dispatchers.Main) {
                if (result.removed) {
                    Toast.makeText(
                        context,
                        Kite.string[R.string.favorite_deleted],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Picks the member product through the row's serieIndex, so items and serieProductList may
     * differ in order and length. Every serieIndex must be a valid index into serieProductList.
     */
    private fun productSerieHolder(holder: ProductSerieViewHolder, position: Int) {

        val data = items!![position]
        val productList = serieProductList[data.serieIndex]

        checkProductType(holder, productList)

        hideLastView(holder, position)

        // Text fields are filled inside this let as well, so a row layout without the cover view
        // also gets no title, synopsis, availability, duration or publisher.
        holder.imCoverSerieImageContainer?.let {

            // INVISIBLE keeps the cover's space in the layout while loading, so the row does not
            // change height when the image arrives.
            it.visibility = View.INVISIBLE

            launch(Dispatchers.Main) {

                // The requested image size comes from the cover dimension resources, converted to
                // pixels and truncated to Int, so the server URL matches the size of the drawn
                // view.
                val image = AppUtil.getImageUrlFromNameAndSize(
                    productList.coverImage,
                    productList.catalogType,
                    context.resources.getDimension(R.dimen.cover_rectangular_image_width).toInt(),
                    context.resources.getDimension(R.dimen.cover_rectangular_image_height).toInt()
                )

                var imageLoader = Coil.imageLoader(it.context)

                // The placeholder and the error image are the same grey-tinted placeholder, so a
                // failed load looks like an unloaded cover once the view becomes visible.
                val request = ImageRequest.Builder(it.context)
                    .data(image)
                    .target(it)
                    .placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_placeholder,
                            R.color.grey_800
                        )
                    )
                    .error(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_placeholder,
                            R.color.grey_800
                        )
                    )
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {

                        }

                        override fun onCancel(request: ImageRequest) {

                        }

                        // On failure the cover view is still made visible so the error drawable
                        // shows, and the progress indicator is hidden when the layout has one.
                        override fun onError(request: ImageRequest, result: ErrorResult) {

                            it.visibility = View.VISIBLE
                            if (holder.imageProgress != null)
                                holder.imageProgress.visibility = View.GONE
                            else
                                holder.imageProgress?.visibility = View.VISIBLE

                        }

                        override fun onSuccess(
                            request: ImageRequest,
                            result: SuccessResult
                        ) {
                            // On success the cover is revealed and the progress indicator is
                            // hidden.
                            it.visibility = View.VISIBLE
                            if (holder.imCoverSerieImageContainer != null)
                                holder.imageProgress!!.visibility = View.GONE
                            else
                                holder.imageProgress!!.visibility = View.VISIBLE

                        }

                    })
                    .build()

                imageLoader.enqueue(request)

            }

            setTextProductSerie(holder, productList)

        }

    }

    /**
     * When media icons are enabled, a product whose media type is "listen" gets the listen badge
     * and every other media type gets the read badge. With icons disabled, both hide calls run.
     */
    private fun checkProductType(holder: ProductSerieViewHolder, productList: Product) {

        if (showMediaTypeIcon) {
            if (ProductHelper.getProductMediaType(productList) == "listen")
                this.showButtonToListen(holder)
            else
                this@ProductSerieDetailsAdapter.showButtonToRead(holder)
        } else {
            this@ProductSerieDetailsAdapter.hideButtonToListen(holder)
            this@ProductSerieDetailsAdapter.hideButtonToRead(holder)
        }

    }

    /**
     * Hides the read badge and shows the listen badge, coloured with the theme's sticker icon and
     * background colours.
     */
    private fun showButtonToListen(holder: ProductSerieViewHolder) {
        if (holder.btToRead != null)
            holder.btToRead.visibility = View.GONE

        if (holder.btToListen != null) {
            holder.btToListen.visibility = View.VISIBLE
            holder.btToListen.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.stickerIconColor],
                PorterDuff.Mode.SRC_IN
            )
            // The cast requires the button background to be a GradientDrawable; any other drawable
            // type throws here.
            holder.btToListen.background.let {
                (it as GradientDrawable).setColor(Kite.color[Application.instance.appData.currentTheme.stickerBackgroundColor])
            }
        }
    }

    /**
     * Mirror of showButtonToListen: hides the listen badge and shows the read badge, themed the
     * same way.
     */
    private fun showButtonToRead(holder: ProductSerieViewHolder) {
        if (holder.btToListen != null)
            holder.btToListen.visibility = View.GONE

        if (holder.btToRead != null) {
            holder.btToRead.visibility = View.VISIBLE
            holder.btToRead.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.stickerIconColor],
                PorterDuff.Mode.SRC_IN
            )
            holder.btToRead.background.let {
                (it as GradientDrawable).setColor(Kite.color[Application.instance.appData.currentTheme.stickerBackgroundColor])
            }
        }

    }

    private fun hideButtonToListen(holder: ProductSerieViewHolder) {
        if (holder.btToRead != null)
            holder.btToRead.visibility = View.GONE
    }

    private fun hideButtonToRead(holder: ProductSerieViewHolder) {

        if (holder.btToListen != null)
            holder.btToListen.visibility = View.GONE

    }

    /**
     * Each view is filled only when the layout contains it. The title takes the theme's serie text
     * colour and the synopsis is rendered as HTML.
     */
    private fun setTextProductSerie(holder: ProductSerieViewHolder, productList: Product) {

        if (holder.tvProductSerietListTitle != null) {
            holder.tvProductSerietListTitle.text = productList.title
            holder.tvProductSerietListTitle.setTextColor(Kite.color[Application.instance.appData.currentTheme.productDetailsSerieTextColor])
        }

        if (holder.tvProductSerieListSynopsis != null)
            // Html.fromHtml turns markup in the synopsis into styled text, whereas the header sets
            // its synopsis as plain text.
            holder.tvProductSerieListSynopsis.text = Html.fromHtml(productList.synopsis)

        if (holder.tvProductSerieAvailability != null) {

            setTextProductSerieAvailability(holder, productList)
        }

        if (holder.tvDuration != null && holder.tvDuration != null) {
            val date =
                AppUtil.toClockTimestampInSecondsFormatHourMinute(productList.duration * 1000)
            holder.tvDuration.text = String.format(date)

        }

        if (holder.tvPublisher != null)
            holder.tvPublisher.text = productList.publisher

    }

    /**
     * The text, colour and visibility are all set on every bind, which keeps a recycled row from
     * carrying another product's availability.
     */
    private fun setTextProductSerieAvailability(
        holder: ProductSerieViewHolder,
        productList: Product
    ) {

        if (productList.notifyExpiration) {
            if (holder.tvProductSerieAvailability != null) {
                // Uses the product_availability string with the day count from
                // Utils.getNumberOfDays. The header uses the product_availability_text string
                // instead.
                holder.tvProductSerieAvailability.text =
                    Kite.string[R.string.product_availability, Utils.getNumberOfDays(productList.expireDate)]
            }
            if (holder.tvProductSerieAvailability != null)
                holder.tvProductSerieAvailability.setTextColor(Kite.color[Application.instance.appData.currentTheme.textColor])
            if (holder.tvProductSerieAvailability != null)
                holder.tvProductSerieAvailability.visibility = View.VISIBLE
        } else {
            if (holder.tvProductSerieAvailability != null)
                holder.tvProductSerieAvailability.visibility = View.GONE
        }

    }

    /**
     * Hides the image separator when position equals serieProductList.size. With one TOP row
     * followed by one row per member product, that is the last row; for example, three member
     * products put the last row at position 3.
     */
    private fun hideLastView(viewHolder: ProductSerieViewHolder, position: Int) {

        if (serieProductList.size == position) {
            if (viewHolder.viewImage != null) viewHolder.viewImage.visibility = View.INVISIBLE
        }

    }

}
