/*
 * Shows subscription add-on covers in a RecyclerView and reports taps to a
 * DigitalLicenseListAdapterListener. Each bind sizes the cover card from the screen width, using
 * one of four layouts: a single centred cover on tablet, four columns on tablet, a single centred
 * cover on phone, or two columns on phone. The column comes from the adapter position, so outer
 * edges get a full gap and inner edges get half. The card height follows the width by a ratio that
 * depends on whether the product is a podcast, and Coil then loads the cover with rounded corners.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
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
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.helper.ProductHelper

import java.util.ArrayList

class DigitalLicenseListAdapter(
    var context: Context?,
    var list: ArrayList<SubscriptionAddon>
) : RecyclerView.Adapter<DigitalLicenseListAdapter.ViewHolder>() {

    /**
     * Listeners are read at click time, so one assigned after binding still receives taps, and
     * while it is null taps do nothing.
     */
    var listener: DigitalLicenseListAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_digital_license, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val `object` = list[position]
        holder.bind(`object`)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: ImageView?
        private var cvProduct: CardView?

        init {
            ivProduct = itemView.findViewById(R.id.ivProduct)
            cvProduct = itemView.findViewById(R.id.cvProduct)

            itemView.setOnClickListener {
                val listener = listener
                // getOrNull skips taps while the holder has no position, when
                // absoluteAdapterPosition is -1, and also skips positions left stale after the
                // list shrank.
                list.getOrNull(absoluteAdapterPosition)?.let { listener?.onDigitalLicenseSelectedItem(it) }
            }
        }

        fun bind(subscription: SubscriptionAddon) {
            val productUrl = AppUtil.getProductUrl(subscription.product)

            itemView.contentDescription = subscription.product.title

            cvProduct?.let { cvProduct ->
                cvProduct.setOnClickListener {
                    val listener = listener
                    list.getOrNull(absoluteAdapterPosition)?.let { listener?.onDigitalLicenseSelectedItem(it) }
                }

                val margin: Int
                val params: RelativeLayout.LayoutParams?

                if (list.size == 1 && Application.getInstance().appData.isTablet) {
                    margin = (UIUtil.getScreenWidth() / 2.4).toInt()
                    // For example, on a 1600 px tablet with one item, the width is 666 and margin2
                    // is (1600-666)/2 = 467, which centres the card and uses the same value as its
                    // top offset.
                    val margin2 = ((UIUtil.getScreenWidth() - margin) / 2f).toInt()

                    params = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                    params?.setMargins(margin2, margin2, margin2, 0)
                    cvProduct.layoutParams = params
                } else if (Application.getInstance().appData.isTablet) {
                    val value = Kite.dimension.get(R.dimen.product_list_spacing_value_tablet_default)
                    val proportion = Kite.integer.get(R.integer.product_list_spacing_proportion_tablet_default)
                    val spacing = Kite.integer.get(R.integer.product_list_space_covers_tablet_default)

                    margin = ((UIUtil.getScreenWidth() - (value * proportion)) / spacing).toInt()

                    // For example, on a 1600 px screen with 360 px cards, equal spacing gives
                    // (1600-1440)/5 = 32 px of gap. The other path also subtracts a fifth card
                    // width.
                    val margin2: Int =
                        if (EnvironmentUtil.canApplyEqualSpacing()) {
                            ((UIUtil.getScreenWidth() - (margin * 4)) / 5f).toInt()
                        } else {
                            ((UIUtil.getScreenWidth() - (margin * 5)) / 5f).toInt()
                        }

                    params = cvProduct.layoutParams as RelativeLayout.LayoutParams?

                    if (absoluteAdapterPosition % 4 == 0) {
                        params?.setMargins(margin2, margin2 / 2, margin2 / 2, 0)
                        cvProduct.layoutParams = params
                    } else if (absoluteAdapterPosition % 4 == 1 || absoluteAdapterPosition % 4 == 2) {
                        params?.setMargins(margin2 / 2, margin2 / 2, margin2 / 2, 0)
                        cvProduct.layoutParams = params
                    } else {
                        params?.setMargins(margin2 / 2, margin2 / 2, margin2, 0)
                        cvProduct.layoutParams = params
                    }
                } else if (list.size == 1) {
                    // For example, on a 1080 px phone with one item, the width is 600 and margin2
                    // is (1080-600)/2 = 240.
                    margin = (UIUtil.getScreenWidth() / 1.8).toInt()
                    val margin2 = ((UIUtil.getScreenWidth() - margin) / 2f).toInt() // Posição X, Y
                    params = cvProduct.layoutParams as RelativeLayout.LayoutParams?
                    params?.setMargins(margin2, margin2, margin2, 0)
                    cvProduct.layoutParams = params
                } else {
                    val value = Kite.dimension.get(R.dimen.product_list_spacing_value_default)
                    val proportion = Kite.integer.get(R.integer.product_list_spacing_proportion_default)
                    val spacing = Kite.integer.get(R.integer.product_list_space_covers_default)

                    margin = ((UIUtil.getScreenWidth() - (value * proportion)) / spacing).toInt()

                    val margin2: Int =
                        ((UIUtil.getScreenWidth() - (margin * 2)) / 3f).toInt()

                    params = cvProduct.layoutParams as RelativeLayout.LayoutParams?

                    if (absoluteAdapterPosition % 2 == 0) {
                        params?.setMargins(margin2, margin2, margin2 / 2, 0)
                        cvProduct.layoutParams = params
                    } else {
                        params?.setMargins(margin2 / 2, margin2, margin2, 0)
                        cvProduct.layoutParams = params
                    }
                }

                val imageHeight: Int
                val radius: Int

                // Podcast covers are square, with height equal to width. Other products are 1.5
                // times taller than wide, so a 480 px wide card is 720 px high.
                if (ProductHelper.isPodcastType(subscription.product)) {
                    imageHeight = (margin * 1.0).toInt()
                    radius = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
                } else {
                    imageHeight = (margin * 1.5).toInt()
                    radius = itemView.resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                }

                cvProduct.layoutParams.width = margin
                cvProduct.layoutParams.height = imageHeight

                val context = context

                ivProduct?.let { ivProduct ->
                    val imageLoader = SingletonImageLoader.get(ivProduct.context)
                    val request = ImageRequest.Builder(ivProduct.context)
                        .data(productUrl)
                        .target(ivProduct)

                    // The placeholder is a tinted copy of the drawable, while the error image uses
                    // the untinted one. The rounded corners use the radius chosen above.
                    request.placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    request.error(R.drawable.ic_product_placeholder)
                    request.transformations(RoundedCornersTransformation(radius.toFloat()))

                    // The load is queued asynchronously with a target bound to this ImageView.
                    imageLoader.enqueue(request.build())
                }
            }
        }
    }
}
