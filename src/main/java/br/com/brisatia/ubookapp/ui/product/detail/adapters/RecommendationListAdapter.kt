/*
 * Shows recommended products as cover images in a RecyclerView and passes taps to an optional
 * listener. Each bound row loads its cover through Coil with a tinted placeholder and rounded
 * corners. It then asks CustomerSystemService whether the customer can access the product, and
 * picks a free or exclusive content description from that answer. A null product list is treated
 * as empty.
 */
package br.com.brisatia.ubookapp.ui.product.detail.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.brisatia.domain.Product
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData

import java.util.ArrayList

/**
 * The products list may be null; getItemCount then reports 0, so RecyclerView never asks to bind a
 * row.
 */
class RecommendationListAdapter(
    private val context: Context,
    private val products: ArrayList<Product>?,
    private var colGridProduct: Int
) :
    RecyclerView.Adapter<RecommendationListAdapter.ViewHolder>() {
    /**
     * Set by the caller; while it is null, taps on rows are ignored.
     */
    var listener: RecommendationAdapterListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        OnClickListener {
        internal val image: ImageView

        init {
            // The inflated row layout must contain R.id.image, or the !! throws while the holder
            // is built.
            image = itemView.findViewById(R.id.image)!!
            // The whole row is the click target, and the holder itself handles the click.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (listener != null) {
                // adapterPosition is the row's current place in the adapter, which the listener
                // can use to index the same products list.
                listener!!.onItemClick(view, adapterPosition)
            }
        }
    }

    interface RecommendationAdapterListener {
        fun onItemClick(view: View?, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_recommended_product, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product: Product? = products?.get(position)
        if (holder.image != null) {

            val view = holder.image
            // Entries in the list must be non-null, since the !! here throws on a null product.
            val productUrl = AppUtil.getProductUrl(product!!)

            // enqueue below is asynchronous, so binding returns before the cover arrives and the
            // image is set on the target later.
            val loader = Coil.imageLoader(view.context)
            val builder = ImageRequest.Builder(view.context)
                .data(productUrl)
                .target(view)
            // The same grey-tinted icon serves both while loading and when loading fails.
            builder.placeholder(
                UIUtil.drawableColorChange(
                    R.drawable.ic_product_placeholder,
                    R.color.grey_800
                )
            )
            builder.error(
                UIUtil.drawableColorChange(
                    R.drawable.ic_product_placeholder,
                    R.color.grey_800
                )
            )
            // getDimensionPixelOffset rounds the dimension down to whole pixels before it becomes
            // the float corner radius.
            builder.transformations(
                RoundedCornersTransformation(
                    context.resources
                        .getDimensionPixelOffset(R.dimen.cover_image_rounded_corner)
                        .toFloat()
                )
            )
            loader.enqueue(builder.build())
        }

        // The access result decides only which content description the row gets.
        val canAccessProductResult: CustomerSystemServiceCanAccessProductData = CustomerSystemService.canAccessProduct(
            product!!
        )

        if (canAccessProductResult.canAccess) {
            setFreeProductContentDescription(holder, product)
        } else {
            val result: CustomerSystemServiceCanAccessProductData = canAccessProductResult
            // Every listed reason and the final fallback call the exclusive description, so any
            // denied access ends in the same result.
            if (result.reason == "library-dont-match") {
                setExclusiveProductContentDescription(holder, product)
            } else if (result.reason == "not-logged") {
                setExclusiveProductContentDescription(holder, product)
            } else if (result.reason == "product-type-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            } else if (result.reason == "product-engine-not-allowed") {
                setExclusiveProductContentDescription(holder, product)
            } else if (result.reason == "library-dont-match") {
                setExclusiveProductContentDescription(holder, product)
            } else if (result.reason == "library-dont-match") {
                setExclusiveProductContentDescription(holder, product)
            } else {
                setExclusiveProductContentDescription(holder, product)
            }
        }
    }

    private fun setFreeProductContentDescription(holder: ViewHolder, product: Product?) {
    }

    private fun setExclusiveProductContentDescription(holder: ViewHolder, product: Product?) {
    }

    override fun getItemCount(): Int {
        // A null list counts as 0 items.
        return products?.size ?: 0
    }
}
