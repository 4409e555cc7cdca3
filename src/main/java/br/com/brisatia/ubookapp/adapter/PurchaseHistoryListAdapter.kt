/*
 * Lists purchased products as cover cards in a RecyclerView and marks each one as in or out of the
 * list identified by listId, using MyProductRepository. Binding picks the in-list icon, attaches
 * click handlers that report the clicked Product to PurchaseHistoryListListener, sizes the card
 * and its corner radius by whether the product is a podcast, loads the cover with Coil, then tints
 * the card and the icon from the theme. The protected open getters let a subclass swap the icons,
 * card heights and theme. updateItems and notifyDownloadStateChange refresh rows after data
 * changes, and both work in place on the productList the adapter was given.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.ProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.brisatia.repository.MyProductRepository
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

/**
 * listId is the list whose membership decides each row's icon and tint; layoutForItem is the
 * layout inflated for every row, and any view id it lacks leaves the matching ViewHolder field
 * null so that bind step is skipped.
 */
open class PurchaseHistoryListAdapter(
    private val context: Context?,
    internal val productList: ArrayList<Product>?,
    private val layoutForItem: Int,
    private val listId: Long
) : RecyclerView.Adapter<PurchaseHistoryListAdapter.ViewHolder>() {

    private val productInMyProductListCheckedIconRes: Int = R.drawable.ic_favorite_on
    private val productInMyProductListUncheckedIconRes: Int = R.drawable.ic_favorite_off

    protected open fun getProductInMyProductListCheckedIconRes(): Int = productInMyProductListCheckedIconRes
    protected open fun getProductInMyProductListUncheckedIconRes(): Int = productInMyProductListUncheckedIconRes

    /**
     * This is captured once, when the adapter is built, so a later theme change reaches rows only
     * if a subclass overrides getCurrentTheme.
     */
    private val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    protected open fun getCurrentTheme(): BaseTheme = currentTheme
    protected open fun getProductHeight(): Int = R.dimen.dp_280
    protected open fun getProductHeightForPodcast(): Int = R.dimen.dp_210

    var listener: PurchaseHistoryListListener? = null

    interface PurchaseHistoryListListener {
        fun onItemClick(view: View, product: Product)
        fun onAddToMyProductListClick(view: View, product: Product)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(layoutForItem, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Each row's id is its product's catalogId, or 0 when there is no list.
     */
    override fun getItemId(position: Int): Long {
        productList?.let {
            return it[position].catalogId
        }
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        productList?.let {
            val item = it[position]
            // Membership is queried on every bind, so each rebind shows the current state of the
            // list identified by listId.
            val productInMyProduct = MyProductRepository.hasByCatalogIdAndListId(item.catalogId, listId)
            val productUrl = AppUtil.getProductUrl(item)

            if (productInMyProduct) {
                holder.btAddToMyProductList?.setImageResource(getProductInMyProductListCheckedIconRes())
            } else {
                holder.btAddToMyProductList?.setImageResource(getProductInMyProductListUncheckedIconRes())
            }

            // Click handlers are attached only if a listener is set at bind time, so a listener
            // set later affects a row only after it is rebound; inside the handlers, listener is
            // read again when the click happens.
            listener?.let {
                holder.itemView.setOnClickListener {
                    // The product is looked up by holder.adapterPosition at click time, not by the
                    // bound position, so it stays right after inserts or removals; a NO_POSITION
                    // click is ignored.
                    val clickedPosition = holder.adapterPosition
                    if (clickedPosition != RecyclerView.NO_POSITION) {
                        listener?.onItemClick(holder.itemView, productList!![clickedPosition])
                    }
                }
                // The button, not the whole row, is the view passed to onAddToMyProductListClick.
                holder.btAddToMyProductList?.let { button ->
                    holder.btAddToMyProductList?.setOnClickListener {
                        val clickedPosition = holder.adapterPosition
                        if (clickedPosition != RecyclerView.NO_POSITION) {
                            listener?.onAddToMyProductListClick(button, productList!![clickedPosition])
                        }
                    }
                }
            }

            holder.itemView.contentDescription = item.title

            holder.cvProduct?.let { cardView ->
                val coverImageRoundedCorner: Int

                // Podcast products get the height from getProductHeightForPodcast and their own
                // corner radius; the card's existing layout params are changed in place, with the
                // dimension truncated to whole pixels.
                if (ProductHelper.isPodcastType(item)) {
                    cardView.layoutParams.height = holder.itemView.resources.getDimension(getProductHeightForPodcast()).toInt()
                    coverImageRoundedCorner = holder.itemView.resources.getDimensionPixelOffset(R.dimen.cover_image_rounded_corner_for_podcast)
                } else {
                    cardView.layoutParams.height = holder.itemView.resources.getDimension(getProductHeight()).toInt()
                    coverImageRoundedCorner = holder.itemView.resources.getDimensionPixelOffset(R.dimen.cover_image_rounded_corner)
                }

                // The rounded-corner transformation uses the radius chosen just above, so podcast
                // covers and other covers get different corners; if loading fails, the uncolored
                // placeholder drawable is shown.
                holder.ivProduct?.let { imageView ->
                    Coil.imageLoader(imageView.context).enqueue(
                        ImageRequest.Builder(imageView.context)
                            .data(productUrl)
                            .target(imageView)
                            .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                            .error(R.drawable.ic_product_placeholder)
                            .transformations(RoundedCornersTransformation(coverImageRoundedCorner.toFloat()))
                            .build()
                    )
                }
            }

            // This runs after the icon resource is set, so the color filter lands on the drawable
            // just assigned rather than on the previous one.
            setupTheme(holder, productInMyProduct)
        }
    }

    override fun getItemCount(): Int {
        return productList?.size ?: 0
    }

    /**
     * The diff between the current contents and newItems is computed and dispatched, then the same
     * ArrayList is cleared and refilled, so the caller's reference to it changes too; with a null
     * productList nothing happens.
     */
    fun updateItems(newItems: ArrayList<Product>) {
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")
        productList?.let { items ->
            val myProductDiffCallback = ProductDiffCallback(items, newItems)
            val diffResult = DiffUtil.calculateDiff(myProductDiffCallback)
            diffResult.dispatchUpdatesTo(this)
            items.clear()
            items.addAll(newItems)

            Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
        }
    }

    /**
     * Only the first product whose catalogId matches is refreshed, through notifyItemChanged,
     * which rebinds that row; with no match, nothing is notified.
     */
    fun notifyDownloadStateChange(isNotOnQueue: Boolean, everythingDownloaded: Boolean, catalogId: Long) {
        productList?.let { items ->
            for (i in items) {
                if (i.catalogId == catalogId) {
                    val position = items.indexOf(i)
                    if (position > -1) {
                        notifyItemChanged(position)
                    }

                    break
                }
            }
        }
    }

    /**
     * The card background always comes from the theme; the button uses the checked color when
     * hasMyProduct is true and the plain color otherwise, applied with SRC_ATOP so the icon keeps
     * its shape and takes the new color.
     */
    protected open fun setupTheme(holder: ViewHolder, hasMyProduct: Boolean) {
        val productButtonColor = getCurrentTheme().myProductsItemButtonColor
        val productCheckedButtonColor = getCurrentTheme().myProductsItemCheckedButtonColor

        holder.cvProduct?.setCardBackgroundColor(Kite.color.get(getCurrentTheme().myProductsItemBackgroundColor).toInt())
        holder.btAddToMyProductList?.let {
            it.drawable?.setColorFilter(Kite.color.get(if (hasMyProduct) productCheckedButtonColor else productButtonColor).toInt(), PorterDuff.Mode.SRC_ATOP)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivProduct: ImageView? = view.findViewById(R.id.ivProduct)
        var btAddToMyProductList: AppCompatImageButton? = view.findViewById(R.id.btAddToMyProductList)
        var cvProduct: CardView? = view.findViewById(R.id.cvProduct)
    }
}
