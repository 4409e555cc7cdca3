/*
 * Shows recommended products as a three-column grid inside a tab. newInstance packs the product
 * list and the reference action and screen into the arguments, and onGetArguments reads them back
 * into fields. onViewCreated builds the adapter from that list and routes item taps through
 * AppUtil.processProductAction with the stored reference values. putWrapContentHeight switches the
 * grid between wrap-content and zero height.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsTabEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RecommendationListAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

class RadioRecommendationFragment : BaseFragmentInTab() {

    private var rvRecommendation: RecyclerView? = null
    private var recommendationListAdapter: RecommendationListAdapter? = null
    /**
     * Set only by newInstance and not stored in the arguments, so an instance the system recreates
     * from its arguments has this as null.
     */
    var productDetailsTab : ProductDetailsTabEnum? = null
    /**
     * Read from the arguments that newInstance sets, so it is kept when the fragment is recreated.
     */
    private var recommendedProductList: ArrayList<Product>? = null
    /**
     * Both reference values are passed unchanged to AppUtil.processProductAction on every tap, and
     * either may be null.
     */
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null

    companion object {
        private const val COLUMNS_PRODUCTS = 3
        fun newInstance(
            recommendedProductList: ArrayList<Product>?
            , refAction: ReferenceAction?, refScreen: ReferenceScreen?): RadioRecommendationFragment {
            val fragment = RadioRecommendationFragment()
            fragment.productDetailsTab = ProductDetailsTabEnum.RECOMMEND
            fragment.arguments = Bundle().apply {
                // These keys must match the ones read back in onGetArguments, or the fields stay
                // null.
                putParcelableArrayList("recommendedProductList", recommendedProductList)
                putParcelable("refAction", refAction)
                putParcelable("refScreen", refScreen)
            }
            return fragment
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        recommendedProductList = arguments.parcelableArrayList("recommendedProductList")
        refAction = arguments.parcelable("refAction")
        refScreen = arguments.parcelable("refScreen")
    }

    override fun getFragmentLayout() = R.layout.list_item_product_details_recommended

    override fun getViewBackgroundColor(): Int {
        return R.color.black
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvRecommendation = view.findViewById(R.id.rvRecommended)
        // With a null list no adapter is attached and showContentView is not called.
        recommendedProductList?.let { productList ->
            val context = requireContext()
            recommendationListAdapter = RecommendationListAdapter(context,
                    productList, getCanShowSticker())
            recommendationListAdapter?.listener = object: RecommendationListAdapter.RecommendationAdapterListener{
                override fun onItemClick(view: View?, position: Int) {
                    // Looks up the tapped product by position in the same list handed to the
                    // adapter. The context comes from the fragment at tap time, and the last two
                    // arguments are always null.
                    AppUtil.processProductAction(this@RadioRecommendationFragment.context, productList[position], refAction, refScreen, null, null)
                }
            }
            rvRecommendation?.let { rv ->
                rv.layoutManager = GridLayoutManager(context, COLUMNS_PRODUCTS, GridLayoutManager.VERTICAL, false)
                rv.itemAnimator = DefaultItemAnimator()
                // A zero change duration makes item-change animations finish at once, so updated
                // cells show no cross-fade.
                rv.itemAnimator?.changeDuration = 0
                // Tells the RecyclerView that adapter content changes do not alter its own size,
                // so it can skip relaying out itself.
                rv.setHasFixedSize(true)
                rv.adapter = recommendationListAdapter
            }
            showContentView()
        }
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // Looks the list up again from the given view instead of relying on onViewCreated having
        // stored it.
        rvRecommendation = view.findViewById(R.id.rvRecommended)
        rvRecommendation?.let {
            if (isWrapContent) {
                val params = it.layoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                it.layoutParams = params
            } else {
                val params = it.layoutParams
                // A height of 0 gives the list no height of its own, so its size then comes only
                // from the parent's layout rules, such as a weight or constraints.
                params.height = 0
                it.layoutParams = params
            }
        }
    }
}
