/*
 * Shows the details of a series product: a header row followed by one row per product that the
 * view model supplies, under a collapsing cover image. newInstance packs the product and an icon
 * flag into arguments, which onGetArguments reads back before createAll passes the catalog id and
 * paging window to the view model and builds the list, the cover and the pagination. Loading goes
 * through prepareToLoadData, guarded by remoteDataLoadState, and the scroll listener calls it
 * again near the end of a full page. Flows observed from onViewCreated drive the screen: status
 * changes switch between the loading, content and network views, and each product list emission
 * attaches the adapter and advances startItem.
 */
package br.com.brisatia.ubookapp.ui.product.serie.views

import android.app.Activity
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.listener.ProductDetailsListener
import br.com.brisatia.ubookapp.model.ProductSerieDetailsData
import br.com.brisatia.ubookapp.model.ProductSerieDetailsData.ProductSerieDetailsEnum
import br.com.brisatia.ubookapp.ui.fragment.ImageAnimationFragment
import br.com.brisatia.ubookapp.ui.product.serie.adapters.ProductSerieDetailsAdapter
import br.com.brisatia.ubookapp.ui.product.serie.viewmodels.ProductSerieDetailsViewModel
import br.com.brisatia.ubookapp.ui.product.serie.viewmodels.ProductSerieDetailsViewModel.ProductSerieDetailData
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import br.com.brisatia.ubookapp.utils.UtilKotlin

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.request.ImageResult

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProductSerieDetailsFragment : ImageAnimationFragment(), ProductDetailsListener {

    companion object {

        /**
         * Arguments are stored under the keys "product" and "showMediaTypeIcon", the same keys
         * onGetArguments reads. A null product is accepted here, but createAll dereferences it
         * with !!, so callers must pass one.
         */
        @JvmStatic
        fun newInstance(product: Product?, showMediaTypeIcon: Boolean): ProductSerieDetailsFragment {

            val fragment = ProductSerieDetailsFragment()
            val bundle = Bundle()

            bundle.putParcelable("product", product)
            bundle.putBoolean("showMediaTypeIcon", showMediaTypeIcon)
            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Variables
     */

    /*Data*/

    private var product: Product? = null
    private var showMediaTypeIcon: Boolean = false
    private var isLastPage: Boolean = false
    /**
     * Rows for the adapter. Index 0 is the TOP header, followed by SERIE rows that point into the
     * view model's product list through serieIndex. It stays null until the first product list
     * emission, and that null is what marks the first load.
     */
    private var listData: ArrayList<ProductSerieDetailsData?>? = null
    /**
     * Offset of the next page. It advances by maxitems after each non-empty emission and is reset
     * to 0 in onPause. It also decides whether onLoadNewData shows the snackbar or the full
     * loading view.
     */
    private var startItem: Int = 0
    /**
     * Page size sent to the view model, and also the threshold the scroll listener uses before
     * asking for more.
     */
    private val maxitems: Int = 50
    private var rs: RenderScript? = null

    /**
     * UI References
     */

    /*Adapter*/

    private var adapter: ProductSerieDetailsAdapter? = null

    /*Layout*/

    private var layoutManager: LinearLayoutManager? = null

    /*Views*/

    private var rvProductDetails: RecyclerView? = null
    private var btShare: ImageButton? = null

    /*Snackbar*/

    private var loadingSnackbar: Snackbar? = null

    /**
     * Set when a product list arrives while listData already exists. While it is true,
     * onLoadNewData returns before showing any loading UI, and adapterOrganizer is skipped.
     */
    private var isBackPressed = false

    /**
     * ViewModel
     */
    private val viewModel: ProductSerieDetailsViewModel by viewModels { viewModelFactory }

    /**
     * Override / Implements
     */

    override fun onGetArguments(arguments: Bundle) {

        super.onGetArguments(arguments)

        product = arguments.getParcelable("product")
        showMediaTypeIcon = arguments.getBoolean("showMediaTypeIcon")

        product?.run {
            setTitleBack(title)
        }

    }

    override fun createAll(view: View) {

        super.createAll(view)

        // Every product field is read with !!, so a product argument is required before createAll
        // runs.
        AppEvents.onViewProduct(product!!.catalogType, product!!.catalogId, product!!.title)

        // Paging values are copied into the view model only here; later changes to startItem are
        // not pushed to it from this class.
        viewModel.also {
            it.startItem = startItem
            it.maxitems = maxitems
            it.catalogId = product?.catalogId!!
        }

        /*Layout*/
        layoutManager = LinearLayoutManager(activity)

        /*Views*/

        rvProductDetails =
            view.findViewById<View>(R.id.rvProductSerieDetails) as RecyclerView?
        rvProductDetails?.run {
            setHasFixedSize(true)
            // Keeps up to 20 off-screen rows bound, so scrolling back over them does not rebind
            // them.
            setItemViewCacheSize(20)
            layoutManager = this@ProductSerieDetailsFragment.layoutManager
        }

        tvTitle = view.findViewById(R.id.tvTitle)
        realtimeBlurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
        imProductCover = view.findViewById(R.id.imProductCover)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        appBarLayout = view.findViewById(R.id.appBarLayout)

        context?.run {
            val displayMetrics: DisplayMetrics = resources.displayMetrics
            // Converts densityDpi to a scale factor against the 160 dpi baseline, e.g. 480 dpi
            // gives 3.0, which is used to turn pixel heights into dp.
            densityDpiScreen = displayMetrics.densityDpi / 160.0f
        }

        /*Set Image*/

        context?.run {
            imProductCover?.let {
                Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context)
                    .data(AppUtil.getProductUrl(product!!)).target(it).run {
                        listener(object : coil.request.ImageRequest.Listener {
                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                // Posted to the view so the height is read after the loaded image
                                // has been laid out; reading it directly in the callback could
                                // return the previous size.
                                imProductCover!!.post {
                                    val imageHeigth = imProductCover?.height!!
                                    // The measured pixel height is converted to dp and passed to
                                    // SizeViewUtil together with the previous startTranslationY,
                                    // and the returned value becomes the new starting offset of
                                    // the scroll content.
                                    measuredHeightImage = UtilKotlin.convertPixelsToDp(
                                        densityDpiScreen,
                                        imProductCover?.measuredHeight!!
                                    )
                                    nestedScrollView?.also {
                                        startTranslationY =
                                            SizeViewUtil.putNewValueHeight(
                                                heightScreenPercent,
                                                measuredHeightImage,
                                                densityDpiScreen,
                                                startTranslationY,
                                                it
                                            )
                                    }
                                }
                            }
                        })
                        build()
                    })
            }
        }

        // Runs once immediately with the values available before the cover loads; the image
        // listener repeats this with the measured height.
        nestedScrollView?.also {
            startTranslationY = SizeViewUtil.putNewValueHeight(
                heightScreenPercent,
                measuredHeightImage,
                densityDpiScreen,
                startTranslationY,
                it
            )
        }

        // createPaginate must run before the first load because it creates loadingSnackbar, which
        // onLoadNewData shows whenever startItem is above 0.
        createPaginate(view)
        prepareToLoadData()

    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_product_serie_details
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun hasToolbarLogo() = false

    override fun onClick(view: View?, position: Int) {
    }

    override fun onLongClick(view: View?, position: Int) {
    }

    /**
     * Private
     */

    private fun createPaginate(view: View) {

        // The snackbar is anchored to the loadingSnackbar view and tinted with the current theme's
        // snackbar colour. It is shown for later pages and dismissed once a product list has been
        // applied.
        loadingSnackbar =
            Snackbar.make(
                view.findViewById(R.id.loadingSnackbar),
                Kite.string[R.string.waiting],
                Snackbar.LENGTH_LONG
            )
        loadingSnackbar?.view?.setBackgroundColor(
            Kite.color[Application.instance.appData.currentTheme.snackbarBackgroundColor]
        )

        rvProductDetails?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager!!.childCount
                // One less than the layout manager's item count, so 51 laid-out items give 50.
                val totalItemCount = layoutManager!!.itemCount - 1
                val pastVisibleItems = layoutManager!!.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    // Fires when the visible rows reach the end: with 8 visible rows starting at
                    // position 43 and totalItemCount 50, 8 + 43 = 51 >= 50. The pastVisibleItems
                    // check skips the -1 returned when no row is laid out.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount && pastVisibleItems >= 0) {
                        // More is requested only when the list already holds at least a full page;
                        // with totalItemCount 30 and maxitems 50, no further request is made.
                        if (totalItemCount >= maxitems)
                            prepareToLoadData()
                    }
                }
            }
        })


        rs = RenderScript.create(context)

    }

    override fun onPause() {

        // Resetting the offset makes the next onLoadNewData show the full loading view instead of
        // the snackbar.
        startItem = 0

        super.onPause()

    }

    private fun prepareToLoadData() {

        // A load already marked LOADING is not restarted. Otherwise the state is reset to
        // NOT_LOADED and validateLoadData, from the base class, decides whether to load.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[ProductSerieDetailsFragment : prepareToLoadData] Executed new product listing")
            UIUtil.hideKeyboard(activity as Activity?)
            validateLoadData()
        } else {
            Logger.d("[ProductSerieDetailsFragment : prepareToLoadData] Can't executed new product listing")
        }

    }

    override fun onLoadNewData() {

        if (isBackPressed) {
            return
        }

        isBackPressed = false
        super.onLoadNewData()

        // A first page (startItem 0) covers the screen with the loading view; later pages keep the
        // content visible and show the snackbar instead.
        if (startItem > 0) showRefreshSnackBar() else showLoadingView()

    }

    private fun loadDetailsSerieProductData(data: ArrayList<Product>) {

        var detailsdata = ProductSerieDetailsData()
        // The TOP header row is built on every call but only added when listData is first created.
        detailsdata.type = ProductSerieDetailsEnum.TOP.ordinal

        // First emission: create the row list with the header, then create the adapter. The
        // adapter receives the view model's current product list cast to ArrayList, so that value
        // must be a non-null ArrayList at this point.
        if (listData == null) {

            listData = ArrayList()
            listData!!.add(detailsdata)

            adapter = ProductSerieDetailsAdapter(
                requireActivity(),
                listData!!,
                product!!,
                viewModel.productList.value!! as ArrayList<Product?>,
                showMediaTypeIcon,
                productInMyProductListCheckedIconRes,
                productInMyProductListUncheckedIconRes
            )

            adapter?.setListener(this)

        } else {
            // Later emissions reuse the existing adapter and rows. Setting isBackPressed skips
            // adapterOrganizer below and makes onLoadNewData return early from then on.
            isBackPressed = true
        }

        rvProductDetails?.adapter = adapter

        (viewModel.productList.value as ArrayList<Product?>?)?.also { temList ->

            if (temList.size > 0) {

                adapter?.notifyDataSetChanged()

                if (!isBackPressed) {
                    // Example: a first emission with 50 products and startItem 0 adds SERIE rows
                    // for indexes 0 to 49, and startItem then becomes 50.
                    adapterOrganizer(startItem)
                }
                startItem += maxitems

            }

            // Marked LOADED even for an empty list, which lets prepareToLoadData run again.
            // Nothing here runs when the list is null.
            remoteDataLoadState = LoadStateEnum.LOADED

            hideRefreshSnackBar()

        }

    }

    /**
     * Passed to the adapter as the checked and unchecked icons.
     */
    private val productInMyProductListCheckedIconRes: Int = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes: Int = R.drawable.ic_add_new

    /**
     * ViewModel
     */
    override fun onFragmentVisible() {

        super.onFragmentVisible()

        // Visibility is forwarded to the view model after the base class has handled it.
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {

        super.onFragmentNotVisible()

        viewModel.onFragmentNotVisible()

    }

    private fun initObservers() {
        // Null emissions are ignored, so only concrete state changes update the view. Started once
        // per view from onViewCreated, and ended with that view.
        viewModel.data.onEach { data -> data?.let { updateView(it) } }.launchIn(viewLifecycleOwner.lifecycleScope)
        viewModel.productList.onEach { it?.let { loadDetailsSerieProductData(it) } }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateView(data: ProductSerieDetailData) {

        // Any other status is only logged, leaving the current view as it is.
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> showLoadingView()
            ViewModelDataStatusEnum.LOAD_SUCCESS -> showContentView()
            ViewModelDataStatusEnum.LOAD_ERROR -> showNetworkView(ResponseUtils.getResponseMessage(data.response))
            else -> {
                LoggerUtil.errorFromClass(
                    CLASS_NAME,
                    "updateView",
                    "Status is not implemented: ${data.status}"
                )
            }
        }
    }

    /**
     * Appends one SERIE row per product from startItem to the end of the current list, storing the
     * index and the catalog id. The product list must be non-null here.
     */
    private fun adapterOrganizer(startItem: Int) {

        val temItemList = viewModel.productList.value!!

        for (i in startItem until temItemList.size) {

            val data = ProductSerieDetailsData()

            data.type = ProductSerieDetailsEnum.SERIE.ordinal
            data.serieIndex = i
            data.serieId = temItemList[i].catalogId

            listData?.add(data)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initObservers()

        setupToolbar("")
        setupToolbarTouch()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)

        btShare = view.findViewById<View>(R.id.btShare) as ImageButton

        btShare?.setOnClickListener {
            Utils.share(context, product)
        }

    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    private fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        // Both error buttons retry through prepareToLoadData, so a retry is ignored while a load
        // is still marked LOADING.
        prepareToLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

}
