/*
 * Shows recommended products in a RecyclerView and reports taps to one optional listener. For each
 * row, onBindViewHolder sizes the cover by catalog type and loads it with a matching placeholder.
 * It then asks CustomerSystemService whether the customer can access the product to pick a content
 * description, and finally sets the sticker. The sticker appears only for products whose media
 * type is "read" and only when the adapter was built with showMediaTypeIcon; its icon, fill and
 * border colors come from the current theme.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData

/**
 * A null products list counts as empty in getItemCount, so no row is bound then. The list is kept
 * by reference, so later changes to it appear only after a notify call.
 */
class RecommendationListAdapter(private val context: Context,
                                private val products: ArrayList<Product>?,
                                private val showMediaTypeIcon: Boolean
) : RecyclerView.Adapter<RecommendationListAdapter.ViewHolder>() {

    interface RecommendationAdapterListener {
        fun onItemClick(view: View?, position: Int)
    }

    var listener: RecommendationAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Both views are looked up once per holder and may be null if the layout lacks them; the
         * sticker code checks before touching the button.
         */
        internal val image: ImageView? = itemView.findViewById(R.id.image)
        internal val btStickerToRead = itemView.findViewById<ImageButton>(R.id.btStickerToRead)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            listener?.onItemClick(view, absoluteAdapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_recommended_product, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This product is later forced with !!, so a null entry at this position throws during the
        // cover load or the access check.
        val product: Product? = products?.get(position)

        if (holder.image != null) {
            val catalogType: String? = products?.get(position)?.catalogType
            val layoutParams: ViewGroup.LayoutParams = holder.image!!.layoutParams

            // Podcasts use dp_100 for both sides, a square box. Every other type, including a null
            // catalog type, uses dp_100 wide by dp_150 tall. The params are assigned back so the
            // new size takes effect on a recycled view.
            if (catalogType == "podcast") {
                layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                holder.image!!.layoutParams = layoutParams
            } else {
                layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp_100)
                layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.dp_150)
                holder.image!!.layoutParams = layoutParams
            }

            holder.image!!.load(AppUtil.getProductUrl(product!!)) {

                // The same catalog check picks the placeholder and error drawables, both tinted
                // grey_800, so they match the box shape. The corner radius is read as a pixel
                // offset and turned into a float for Coil.
                if (catalogType == "podcast") {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_podcast_placeholder, R.color.grey_800))
                } else {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                }

                transformations(RoundedCornersTransformation(context.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner).toFloat()))
            }
        }

        // Any denial reason, whether listed or not, leads to the exclusive description, so only
        // canAccess decides which of the two paths runs.
        val canAccessInfo: CustomerSystemServiceCanAccessProductData = CustomerSystemService.canAccessProduct(product!!)
        if (canAccessInfo.canAccess) {
            setFreeProductContentDescription(holder, product)
        } else {
            if (canAccessInfo.reason == "unauthorized") {
                setExclusiveProductContentDescription(holder, product)
            } else if (canAccessInfo.reason == "not-logged") {
                setExclusiveProductContentDescription(holder, product)
            } else if (canAccessInfo.reason == "product-type-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            } else if (canAccessInfo.reason == "product-engine-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            } else {
                setExclusiveProductContentDescription(holder, product)
            }
        }

        // This runs on every bind, so a reused holder that showed a sticker for an earlier product
        // is hidden again when the new product does not qualify.
        this.setupSticker(holder, product!!)
    }

    private fun setupSticker(holder: ViewHolder, product: Product)
    {
        if (ProductHelper.getProductMediaType(product) == "read" && this.showMediaTypeIcon)
        {
            this.showStickerToRead(holder)
        }
        else
        {
            this.hideStickerToRead(holder)
        }
    }

    private fun showStickerToRead(holder: ViewHolder)
    {
        holder.btStickerToRead?.let {
            btStickerToRead ->

            btStickerToRead.visibility = View.VISIBLE
            // SRC_IN keeps the icon's shape and replaces its pixels with the theme's sticker icon
            // color.
            btStickerToRead.setColorFilter(
                    Kite.color[Application.instance.appData.currentTheme.stickerIconColor].toInt(),
                    android.graphics.PorterDuff.Mode.SRC_IN
            )

            // The cast throws ClassCastException unless the button's background is a
            // GradientDrawable. That shape is then changed in place, receiving the theme fill and
            // a border 2 pixels wide in the theme border color.
            val backgroundShape = btStickerToRead.background as GradientDrawable

            backgroundShape.setColor(
                    Kite.color[Application.instance.appData.currentTheme.stickerBackgroundColor].toInt()
            )
            backgroundShape.setStroke(2, Kite.color[Application.instance.appData.currentTheme.stickerBorderColor].toInt())
        }
    }

    private fun hideStickerToRead(holder: ViewHolder)
    {
        holder.btStickerToRead?.let {
            btStickerToRead ->

            btStickerToRead.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return if (products != null) {
            products.size
        } else {
            0
        }
    }

    private fun setFreeProductContentDescription(holder: ViewHolder, product: Product?) {}
    private fun setExclusiveProductContentDescription(holder: ViewHolder, product: Product?) {}
}
