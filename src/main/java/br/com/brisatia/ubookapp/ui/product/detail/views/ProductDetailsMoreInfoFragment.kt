/*
 * Shows an information tab for one product with its author, its publisher and, for products whose
 * media type is "listen", its narrator. newInstance stores the product in the arguments bundle,
 * onGetArguments reads it back into the product field, and onViewCreated then looks up the views
 * and fills them from that field. putWrapContentHeight switches the height of the outer container
 * between wrap content and zero for whichever tab host calls it.
 */
package br.com.brisatia.ubookapp.ui.product.detail.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailTabEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper

class ProductDetailsMoreInfoFragment : BaseFragmentInTab() {

    /**
     * Assigned only in newInstance, outside the arguments bundle.
     */
    private var productDetailTab: ProductDetailTabEnum? = null

    private var product: Product? = null

    private var tvAuthorLabel: TextView? = null
    private var tvPublisherLabel: TextView? = null
    private var tvNarratorLabel: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvPublisher: TextView? = null
    private var tvNarrator: TextView? = null

    private var constraintLayout: ConstraintLayout? =null
    private var rlContainer: RelativeLayout? = null

    companion object {
        /**
         * The product goes in the arguments, so it is read again when the system recreates the
         * fragment.
         */
        fun newInstance(product: Product): ProductDetailsMoreInfoFragment {
            val fragment = ProductDetailsMoreInfoFragment()
            fragment.productDetailTab = ProductDetailTabEnum.MORE_INFO
            fragment.arguments = Bundle().apply { putParcelable("product", product) }

            return fragment
        }
    }

    /**
     * Reads the product under the same "product" key that newInstance writes, so the field stays
     * null if that key is absent.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.getParcelable("product")
    }

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_details_more_info
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.black
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvAuthorLabel = view.findViewById(R.id.tvAuthorLabel)
        tvPublisherLabel = view.findViewById(R.id.tvPublisherLabel)
        tvNarratorLabel = view.findViewById(R.id.tvNarratorLabel)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        tvPublisher = view.findViewById(R.id.tvPublisher)
        tvNarrator = view.findViewById(R.id.tvNarrator)
        constraintLayout = view.findViewById(R.id.constraintLayout)
        rlContainer = view.findViewById(R.id.rlContainer)

        // The label strings are format resources, and replacing "%s" with nothing keeps only the
        // text around the placeholder, so the label shows no empty value slot.
        tvAuthorLabel?.text = Kite.string.get(R.string.product_details_activity_author).replace("%s", "")
        tvPublisherLabel?.text = Kite.string.get(R.string.product_details_activity_publisher).replace("%s", "")
        // With a null product, null is passed as the text, which a TextView shows as empty.
        tvAuthor!!.text = product?.author
        tvPublisher!!.text = product?.publisher
        tvNarrator!!.text = Kite.string.get(R.string.product_details_activity_author)

        // With no product this block is skipped, so the narrator views keep the visibility the
        // layout gives them.
        product?.let {
            if (ProductHelper.getProductMediaType(it) == "listen") {
                tvNarrator?.visibility = View.VISIBLE
                // Left blank when a "listen" product has no narrator.
                tvNarrator?.text = product?.narrator
                tvNarratorLabel?.text = Kite.string.get(R.string.product_details_activity_narrator).replace("%s", "")
            } else {
                // GONE rather than INVISIBLE, so the hidden label and value take no space in the
                // layout.
                tvNarratorLabel?.visibility = View.GONE
                tvNarrator?.visibility = View.GONE
            }
        }
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // The container is looked up again from the passed view rather than taken from the field,
        // so this does not depend on onViewCreated having run first.
        rlContainer = view.findViewById(R.id.rlContainer)
        rlContainer?.let {
            if (isWrapContent) {
                val layoutParams = it.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Assigning the params back makes the view request a new layout, which changing
                // the height field alone would not do.
                it.layoutParams = layoutParams
            } else {
                val layoutParams = it.layoutParams
                // A height of zero pixels, so the container takes no vertical space.
                layoutParams.height = 0
                it.layoutParams = layoutParams
            }
        }
    }

}
