/*
 * Shows a grid of recommended products and opens the one the user taps. newInstance puts the list
 * in the arguments, and onGetArguments reads it back. onViewCreated then builds a
 * RecommendationListAdapter and a GridLayoutManager over the list, wires the click listener and
 * calls showContentView. When the list is null, no adapter is attached and showContentView is not
 * called. putWrapContentHeight toggles the RecyclerView height between wrap content and zero.
 */
package br.com.brisatia.ubookapp.ui.product.detail.views

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailTabEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragmentInTab
import br.com.brisatia.ubookapp.ui.product.detail.adapters.RecommendationListAdapter
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelableArrayList

import com.brisatia.domain.Product

import java.util.ArrayList

class ProductDetailsRecommendationFragment : BaseFragmentInTab() {

    var productDetailTab: ProductDetailTabEnum? = null

    private var rvRecommendation: RecyclerView? = null
    var recommendationListAdapter: RecommendationListAdapter? = null
    private var recommendedProductList: ArrayList<Product>? = null

    companion object {
        /**
         * Passed to both the adapter and the GridLayoutManager so they agree on the column count,
         * for example 7 products lay out as rows of 3, 3 and 1.
         */
        private const val COLUMNS_PRODUCTS = 3

        /**
         * The list goes in the arguments, so it is read again when the system recreates the
         * fragment.
         */
        fun newInstance(recommendedProductList: ArrayList<Product>?): ProductDetailsRecommendationFragment {
            val fragment = ProductDetailsRecommendationFragment()
            fragment.productDetailTab = ProductDetailTabEnum.RECOMMEND
            fragment.arguments = Bundle().apply { putParcelableArrayList("recommendedProductList", recommendedProductList) }

            return fragment
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // Uses the same key that newInstance writes, so the list stays null when the argument is
        // missing or was stored as null.
        recommendedProductList = arguments.parcelableArrayList("recommendedProductList")
    }

    override fun getFragmentLayout(): Int {
        return R.layout.list_item_product_details_recommended
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.black
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvRecommendation = view.findViewById(R.id.rvRecommended)

        recommendedProductList?.let {
            recommendationListAdapter = RecommendationListAdapter(requireContext(), it, COLUMNS_PRODUCTS)

            recommendationListAdapter?.listener = object : RecommendationListAdapter.RecommendationAdapterListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Here it is still the recommended list, so position indexes the same list the
                    // adapter displays.
                    AppUtil.processProductAction(context, it[position], null, null, null, null)
                }
            }

            // Inside this block it is the RecyclerView, shadowing the product list of the
            // enclosing let.
            rvRecommendation?.let {
                val gridLayoutManager = GridLayoutManager(context, COLUMNS_PRODUCTS, GridLayoutManager.VERTICAL, false)

                it!!.layoutManager = gridLayoutManager
                it!!.itemAnimator = DefaultItemAnimator()
                // A zero change duration removes the crossfade when an item is updated, so
                // rebinding an item does not flicker.
                it!!.itemAnimator!!.changeDuration = 0L
                // Tells the RecyclerView that changes to the adapter contents do not change its
                // own size, so it can skip re-measuring itself on updates.
                it!!.setHasFixedSize(true)
                it!!.adapter = recommendationListAdapter
            }

            // Reached only after the adapter has been attached, and only when the list is not
            // null.
            showContentView()
        }
    }

    override fun putWrapContentHeight(isWrapContent: Boolean, view: View) {
        // Looked up again from the passed view, so this does not depend on the field set in
        // onViewCreated.
        rvRecommendation = view.findViewById(R.id.rvRecommended)
        rvRecommendation?.let {
            if (isWrapContent) {
                val layoutParams = it.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Reassigning the params triggers a new layout pass with the changed height.
                it.layoutParams = layoutParams
            } else {
                val layoutParams = it.layoutParams
                layoutParams.height = 0
                it.layoutParams = layoutParams
            }
        }
    }

}
