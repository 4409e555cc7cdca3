/*
 * Shows one level of the catalogue: either the root list of all categories or the subcategories of
 * one category, each topped by a carousel of products. The category comes from the arguments
 * bundle in onGetArguments. createAll then fills in a default root category and picks the adapter
 * type to match. onViewCreated shows the loading view and starts validateLoadData, whose load runs
 * in onLoadNewData. That method fetches on the IO dispatcher and appends rows to listData, the
 * list the adapter holds. The network-error and error buttons retry the same path.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.CategoryAdapter
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.enums.CategoryListTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CategorySystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.SubcategorySystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryFragment : BackStackFragment() {

    /**
     * Null only until createAll runs; from then on it holds a category, so the later !! uses rely
     * on createAll having run first.
     */
    private var category: Category? = null
    /**
     * The adapter keeps this same list, so rows appended in onLoadNewData appear after
     * notifyDataSetChanged.
     */
    private var listData: ArrayList<CategoryListItem>? = null
    private var rvCategory: RecyclerView? = null
    internal var adapter: CategoryAdapter? = null

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // API 33 added the typed getParcelable overload; older releases use the untyped call, and
        // the safe cast yields null instead of throwing on a wrong type.
        category = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("category", Category::class.java)
        } else {
            arguments.getParcelable("category") as? Category
        }
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_category

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun hasToolbarLogo(): Boolean {
        // The toolbar logo is hidden when EnvironmentHelper reports the Brisatia environment.
        return !EnvironmentHelper.isBrisatia()
    }

    override fun createAll(view: View) {
        super.createAll(view)
        listData = ArrayList()
        // A null argument, as when newInstance gets null, becomes id 0, which selects the root
        // category list below.
        if (category == null) {
            category = Category(0, "")
        }

        rvCategory = view.findViewById(R.id.rvCategory)
        if (rvCategory != null) {
            rvCategory!!.setLayoutManager(LinearLayoutManager(context))
        }

        // An id <= 0 stands for the root list of all categories
        if (category != null) {
            if (category!!.id <= 0) {
                adapter = CategoryAdapter(requireContext(), listData!!, CategoryListTypeEnum.CATEGORY)
            } else {
                adapter = CategoryAdapter(requireContext(), listData!!, CategoryListTypeEnum.SUBCATEGORY)
            }
        }

        if (rvCategory != null)
            rvCategory!!.setAdapter(adapter)

        if (adapter != null)
            // The listener is set only when an adapter exists; for a category-level row it opens a
            // new CategoryFragment, otherwise a product list for the subcategory.
            adapter!!.setListener(object : CategoryAdapter.CategoryAdapterListener {
                override fun onCategoryItemClick(category: Category, isNotSubCategory: Boolean, refAction: ReferenceAction?) {
                    if (isNotSubCategory) {
                        AppEvents.onCategoryView(category.name)
                        AppUtil.goToCategoryFragment(context, category)
                    } else {
                        AppEvents.onSubcategoryView(category.name, this@CategoryFragment.category?.name ?: "")
                        // This cast needs the hosting context to be a BaseActivity; any other host
                        // throws ClassCastException here.
                        val activity = context as BaseActivity
                        // The first id is the parent category id, 0 if the fragment has none, and
                        // the second is the clicked subcategory's id.
                        UtilKotlin.addFragment(
                            ProductListFragment.newInstance(
                                if (this@CategoryFragment.category != null) this@CategoryFragment.category!!.id else 0,
                                category.id,
                                category.name ?: "",
                                ProductListStyleEnum.LIST,
                                ReferenceAction("subcategory", category.name ?: ""),
                                ReferenceScreen("subcategory", "Subcategoria (" + category.name + ")"),
                                null,
                                ReferenceAction("popular-suggestions", category.name ?: "")
                            ), activity.currentFragmentManager
                        )
                    }
                }

                override fun onProductItemClick(product: Product, refAction: ReferenceAction?) {
                    // Product taps are reported with the "category" screen type and this
                    // fragment's analytics name.
                    AppUtil.processProductAction(context, product, refAction, ReferenceScreen("category", getScreenNameForAnalytics()), null, null)
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The root list uses the fixed "all categories" string; any other category titles the
        // toolbar with its own name.
        if (category != null) {
            if (category!!.id <= 0) {
                setupToolbar(R.string.all_categories_title)
            } else {
                setupToolbar(category!!.name)
            }
        }

        showCompanyLogoOnToolbar()
        showToolbarBackButton(true)
        setHasOptionsMenu(true)

        // The loading view is shown before validateLoadData, and onLoadNewData shows it again when
        // it starts its own load.
        showLoadingView()
        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()

        // Both network calls run on the IO dispatcher; every change to listData, the adapter and
        // the views happens in the withContext(Dispatchers.Main) blocks.
        launch(Dispatchers.IO) {
            if (category != null) {
                if (category!!.id <= 0) {
                    val res = CategorySystemService.getList()
                    // The same product query serves both branches: the filter name, the category
                    // id (0 or less for the root), two zeros and a count of 20.
                    val productsRes = ProductSystemService.getListByFilterCriteria(
                        "bySubscriberAudience",
                        category!!.id,
                        0,
                        0,
                        20
                    )

                    withContext(Dispatchers.Main) {
                    // The carousel gets an 8-unit space row before it and is added only when
                    // products came back non-empty; a failed product call leaves it out silently.
                    if (productsRes != null && productsRes.list != null && productsRes.list!!.size > 0) {
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.SPACE,
                                8
                            )
                        )
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.CAROUSEL, productsRes,
                                ReferenceAction(
                                    "popular-suggestions",
                                    category!!.name ?: ""
                                )
                            )
                        )
                    }

                    // A 20-unit space, a title row with the category name and the category grid
                    // are added only for a successful, non-empty list.
                    if (res != null && res.response.success && res.list != null && res.list!!.size > 0) {
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.SPACE,
                                20
                            )
                        )
                        listData?.add(CategoryListItem(CategoryListItemType.TITLE, category!!.name, 0))
                        listData?.add(CategoryListItem(CategoryListItemType.CATEGORIES, res.list))
                    }

                        // Success depends only on the category request. A successful call with an
                        // empty list and no products shows an empty content view. A failed call
                        // shows the network view even if the carousel rows were appended.
                        if (res != null && res.response.success) {
                            adapter?.notifyDataSetChanged()
                            remoteDataLoadState = LoadStateEnum.LOADED
                            showContentView()
                        } else {
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            // This branch is reached when res is null or its response failed; a
                            // null res shows the generic request error.
                            showNetworkView(ResponseUtils.getResponseMessage(res?.response))
                        }
                    }
                } else {
                    // The subcategory branch matches the root branch except that it fetches the
                    // subcategories of this category id.
                    val res = SubcategorySystemService.getList(category!!.id)
                    val productsRes = ProductSystemService.getListByFilterCriteria(
                        "bySubscriberAudience",
                        category!!.id,
                        0,
                        0,
                        20
                    )

                    withContext(Dispatchers.Main) {
                    if (productsRes != null && productsRes.list != null && productsRes.list!!.size > 0) {
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.SPACE,
                                8
                            )
                        )
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.CAROUSEL, productsRes,
                                ReferenceAction(
                                    "popular-suggestions",
                                    category!!.name ?: ""
                                )
                            )
                        )
                    }

                    if (res != null && res.response.success && res.list != null && res.list!!.size > 0) {
                        listData?.add(
                            CategoryListItem(
                                CategoryListItemType.SPACE,
                                20
                            )
                        )
                        listData?.add(CategoryListItem(CategoryListItemType.TITLE, category!!.name, 0))
                        listData?.add(CategoryListItem(CategoryListItemType.CATEGORIES, res.list))
                    }

                        // This is the same outcome rule as the root branch; a null res falls into
                        // the network view.
                        if (res != null && res.response.success) {
                            adapter?.notifyDataSetChanged()
                            remoteDataLoadState = LoadStateEnum.LOADED
                            showContentView()
                        } else {
                            remoteDataLoadState = LoadStateEnum.NOT_LOADED
                            showNetworkView(ResponseUtils.getResponseMessage(res?.response))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The load state goes back to NOT_LOADED together with the view, so a LOADED state does
        // not carry over to a recreated view.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Retrying goes through validateLoadData, the same entry point that onViewCreated uses.
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }

    override fun getScreenNameForAnalytics(): String {
        // The name is joined as text, so a null category or name gives "Categoria (null)".
        return "Categoria (" + (category?.name) + ")"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "category"
    }


    companion object {
        @JvmStatic
        fun newInstance(category: Category?): CategoryFragment {
            val fragment = CategoryFragment()
            val args = Bundle()
            args.putParcelable("category", category)
            fragment.setArguments(args)
            return fragment
        }
    }
}
