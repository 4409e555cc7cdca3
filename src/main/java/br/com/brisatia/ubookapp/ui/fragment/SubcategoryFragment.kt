/*
 * Shows the subcategories of a parent category passed in through the fragment arguments, with an
 * optional product carousel and an ad slot above them. newInstance stores the category in a Bundle
 * and onGetArguments reads it back into parentCategory. createAll binds the RecyclerView and
 * adapter to one shared row list. onLoadNewData fills that list on an IO coroutine, then switches
 * to Main to refresh the adapter and show either the content or the network-error view. Tapping a
 * subcategory pushes a ProductListFragment, while view creation and both retry buttons go through
 * validateLoadData.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CategoryAdapter
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppAdvertisingUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.SubcategorySystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubcategoryFragment: BackStackFragment() {

    /**
     * The adapter holds this same list instance, and onLoadNewData changes it in place, so new
     * rows reach the screen only after notifyDataSetChanged.
     */
    private var listData: ArrayList<CategoryListItem>? = null
    private var adapter: CategoryAdapter? = null
    private var rvCategory: RecyclerView? = null
    private var adUnitId = ""

    private var parentCategory: Category? = null

    companion object {

        @JvmStatic
        fun newInstance(category: Category): SubcategoryFragment {
            val fragment = SubcategoryFragment()
            val bundle = Bundle()
            // The key must match the one read in onGetArguments, or parentCategory stays null and
            // the later non-null assertions throw.
            bundle.putParcelable("category", category)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        parentCategory = arguments.getParcelable("category")
    }

    override fun createAll(view: View) {
        super.createAll(view)

        listData = ArrayList()
        rvCategory = view.findViewById(R.id.rvCategory)
        rvCategory?.layoutManager = LinearLayoutManager(context)
        // context!! requires the fragment to be attached when createAll runs.
        adapter = CategoryAdapter(context!!, listData as ArrayList<CategoryListItem>)
        rvCategory?.adapter = adapter
        adapter?.setListener(object: CategoryAdapter.CategoryAdapterListener {

            override fun onCategoryItemClick(category: Category) {
                val baseActivity = context as BaseActivity
                if (baseActivity != null) {
                    // This fragment's class name is recorded in the activity's fragmentList before
                    // it is replaced.
                    val s = SubcategoryFragment::class.java.name
                    baseActivity.fragmentList.add(s)

                    // A missing parent category falls back to id 0, and a null subcategory name
                    // becomes an empty string.
                    val fragment = ProductListFragment.newInstance(parentCategory?.id ?: 0,
                            category.id, category.name ?: "",
                            ProductListStyleEnum.LIST)

                    val manager = baseActivity.fragmentManagerActivity
                    if (manager != null) {
                        UtilKotlin.replaceFragment(fragment, true, manager)
                    }
                }
            }

            override fun onProductItemClick(product: Product) {
                AppUtil.processProductAction(context, product)
            }

        })

        adUnitId = Kite.string[R.string.admob_search_unit_id]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.subCategory_title)
        showCompanyLogoOnToolbar()
        showToolbarBackButton(true)
        setHasOptionsMenu(true)
        showLoadingView()

        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        // Clearing and notifying before the fetch stops a reload from appending a second copy of
        // every row.
        listData?.clear()
        adapter?.notifyDataSetChanged()

        launch(Dispatchers.IO) {
            // Both requests run one after the other on the IO thread, and parentCategory!!
            // requires the category argument.
            val response1 = SubcategorySystemService.getList(parentCategory!!.id)
            val header = ProductSystemService.getListByFilterCriteria("bySubscriberAudience",
                    parentCategory!!.id, 0L, 0, 20)

            if (header != null) {
                // Each section is preceded by a SPACE row. With a non-empty carousel, ads enabled
                // and subcategories, the list becomes SPACE(8), CAROUSEL, SPACE(8), ADS,
                // SPACE(20), TITLE, CATEGORIES, which is seven rows.
                if (header.list != null && header.list.size > 0) {
                    listData!!.add(CategoryListItem(CategoryListItemType.SPACE, 8))
                    listData!!.add(CategoryListItem(CategoryListItemType.CAROUSEL, header))
                }
            }

            // adUnitId was set in createAll, so ad rows depend on that call having run first.
            if (AppAdvertisingUtil.canShowAds(adUnitId)) {
                listData!!.add(CategoryListItem(CategoryListItemType.SPACE, 8))
                listData!!.add(CategoryListItem(CategoryListItemType.ADS))
            }

            if (response1 != null) {
                if (response1.response.success) {
                    if (response1.list != null && response1.list.size > 0) {
                        listData!!.add(CategoryListItem(CategoryListItemType.SPACE, 20))
                        listData!!.add(CategoryListItem(CategoryListItemType.TITLE, parentCategory!!.name, 0))
                        listData!!.add(CategoryListItem(CategoryListItemType.CATEGORIES, response1.list))
                    }
                }
            }

            withContext(Dispatchers.Main) {
                // Only the subcategory response decides success. A failed carousel request alone
                // still shows the content, and a successful but empty subcategory list shows only
                // the carousel and ad rows.
                if (response1 != null && response1.response.success) {
                    adapter!!.notifyDataSetChanged()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    showContentView()
                } else {
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    // When the request returned nothing, null is passed as the response for the
                    // message lookup.
                    showNetworkView(ResponseUtils.getResponseMessage(response1?.response))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This pairs with LOADED set in onLoadNewData, so the load state does not outlive the view
        // whose rows it described.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()

        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()

        validateLoadData()
    }

    override fun hasToolbarLogo(): Boolean {
        return true
    }

    override fun getScreenNameForAnalytics(): String {
        return "Subcategorias"
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_subcategory
    }

    override fun needLoadNewData(): Boolean {
        return true
    }
}
