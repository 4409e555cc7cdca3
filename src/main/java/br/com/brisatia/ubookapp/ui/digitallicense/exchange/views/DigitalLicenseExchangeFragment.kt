/*
 * Lets the user trade a digital license they hold for another product picked from a searchable,
 * paged grid, and shows the source and target covers side by side. onGetArguments reads the passed
 * product and chooses the source license, either from that product or from the customer's first
 * bundle license, and that choice decides whether showProduct presets the target. Search actions
 * and the clear button reset paging in the view model and refresh, and the view model's data flow
 * drives updateView and updateProductList, which build the grid and request more pages at the
 * scroll bottom. A grid tap sets targetProduct, and the exchange button starts the exchange, whose
 * own flow drives progress, success and error dialogs.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.views

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.adapters.DigitalLicenseExchangeAdapter
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeData
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeProductData
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels.DigitalLicenseExchangeViewModel
import br.com.brisatia.ubookapp.ui.fragment.SearchBaseFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import coil3.request.transformations
import coil3.transform.RoundedCornersTransformation
import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.util.Logger
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DigitalLicenseExchangeFragment : SearchBaseFragment(), DigitalLicenseExchangeAdapter.DigitalLicenseExchangeAdapterListener {
    private val viewModel: DigitalLicenseExchangeViewModel by viewModels { viewModelFactory }
    private var productListType: ProductListTypeEnum? = null

    private var rvList: RecyclerView? = null
    private var tvTitle: TextView? = null
    private var btExchange: Button? = null
    private var tvProductTargetText: TextView? = null
    private var layoutManager: GridLayoutManager? = null
    private var adapter: DigitalLicenseExchangeAdapter? = null
    private var productTargetLayout: ConstraintLayout? = null
    private var queryContainer: LinearLayout? = null
    private var edSearchTerms: AutoCompleteTextView? = null
    private var loadingSnackbar: Snackbar? = null
    /**
     * Stays true unless onGetArguments falls back to a bundle license; false makes showProduct use
     * the passed product as the preset target.
     */
    private var hasInBundleDigitalLicenses = true

    /**
     * Grid column count used when the adapter is built on the first page: 4 on tablets, 3
     * otherwise.
     */
    private val columns: Int
        get() {
            return if (Application.instance.appData?.isTablet == true) {
                4
            } else {
                3
            }
        }
    private val myProductListId: Long
        get() = -1

    override fun getScreenNameForAnalytics(): String = "Troca de licença digital"

    override fun getScreenTypeForAnalytics(): String = "exchange"

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_digital_license_exchange
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    /**
     * Columns here come from the screen width in dp divided by 160 and truncated, e.g. 411 dp
     * gives 2.57, so 2 columns.
     */
    override fun createAll(v: View) {
        super.createAll(v)
        val screenWw = UIUtil.convertPixelsToDp(context, UIUtil.getScreenWidth())
        val rotatedScreenWw = screenWw / 160f
        layoutManager = GridLayoutManager(context, rotatedScreenWw.toInt())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
        setupToolbar(R.string.digital_license_list_title)
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        btExchange = view.findViewById(R.id.btExchange)
        // Equal catalog ids, including both being null when nothing is set, count as the same item
        // and only show a toast.
        btExchange?.setOnClickListener {
            val sourceProductId = viewModel.sourceSubscriptionAddon?.product?.catalogId
            val targetProductId = viewModel.targetProduct?.catalogId
            val canExecuteExchange = (sourceProductId != targetProductId)

            if (canExecuteExchange) {
                onBtExchangeProductClick()
            } else {
                Toast.makeText(Application.instance, R.string.error_digital_license_exchange_same_item, Toast.LENGTH_SHORT).show()
            }
        }
        productTargetLayout = view.findViewById(R.id.productTargetLayout)
        productTargetLayout?.background = context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }
        queryContainer = view.findViewById(R.id.queryContainer)
        queryContainer?.setBackgroundColor(Kite.color.get(R.color.exchangeQueryContainerColor))

        edSearchTerms = view.findViewById(R.id.edQuery)
        // Handles only the IME search action; other actions return false so the system handles
        // them.
        edSearchTerms?.setOnEditorActionListener { view1, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A query of one or two characters is rejected with an alert, while an empty query
                // goes through and reloads without a filter.
                if (view1.text.length < 3 && view1.text.isNotEmpty()) {
                    UIUtil.showSingleChoiceAlert(context, Kite.string.get(R.string.error_search_query_minimum_size), Kite.string.get(R.string.accessibility_uiutil_alert), Kite.string.get(R.string.accessibility_dialog_custom_ok_button))
                    return@setOnEditorActionListener false
                }

                // Paging is reset before the new query is set so the refresh loads from the first
                // item and builds a new adapter.
                viewModel.resetStartItem()
                viewModel.resetReachedEndOfList()
                viewModel.query = view1.text.toString()
                UIUtil.hideKeyboard(activity)
                viewModel.refresh()
                return@setOnEditorActionListener true
            }
            false
        }

        edSearchTerms?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Unused
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Unused
            }

            // Shows the clear button only while the field has text.
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    btClear?.visibility = View.VISIBLE
                } else {
                    btClear?.visibility = View.GONE
                }
            }
        })

        // Clearing repeats the search steps with an empty query, so the list reloads from the
        // first page.
        btClear?.setOnClickListener {
            edQuery?.setText("")
            viewModel.resetStartItem()
            viewModel.resetReachedEndOfList()
            viewModel.query = edQuery?.text.toString()
            UIUtil.hideKeyboard(activity)
            viewModel.refresh()
        }

        edQuery?.clearFocus()

        rvList = view.findViewById(R.id.rvList)
        rvList?.addItemDecoration(EqualSpacingItemDecoration(4, 2))
        tvProductTargetText = view.findViewById(R.id.tvProductTargetText)

        // The source and target covers are drawn before any data arrives, and the loading view
        // stays until the first successful load.
        showProduct()
        adaptExchangeButton()
        showLoadingView()
    }

    /**
     * Only rebinds the rows; the grid's column count is not recomputed here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        rvList?.adapter?.notifyDataSetChanged()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // On API 33 and later the typed getParcelable overload is used; older versions use the
        // deprecated call with a safe cast, so a wrong type yields null.
        if (Build.VERSION.SDK_INT >= 33) {
            viewModel.product = arguments.getParcelable("product", Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            viewModel.product = arguments.getParcelable<Parcelable>("product") as? Product
        }

        // Fallback: when the product has no exchangeable license, the first bundle license becomes
        // the source. If the bundle list is empty too, the source stays null.
        viewModel.sourceSubscriptionAddon = AppUtil.getExchangeableDigitalLicense(viewModel.product)

        if(viewModel.sourceSubscriptionAddon == null) {
            if (ApplicationCore.shared().customer.bundleDigitalLicenses.isNotEmpty()) {
                viewModel.sourceSubscriptionAddon = ApplicationCore.shared().customer.bundleDigitalLicenses[0]
                hasInBundleDigitalLicenses = false
            }
        }
    }

    override fun prepareToLoadData(query: String?, hasToRedrawList: Boolean) {
        // A load already in progress makes this call a no-op.
        if (remoteDataLoadState === LoadStateEnum.LOADING) {
            Logger.d("[DigitalLicenseExchangeFragment : prepareToLoadData] Can't executed new product listing")
            return
        }

        remoteDataLoadState = LoadStateEnum.NOT_LOADED
        Logger.d("[DigitalLicenseExchangeFragment : prepareToLoadData] Executed new product listing")

        UIUtil.hideKeyboard(activity)

        // Data is validated and loaded here only when productListType is SEARCH.
        if (productListType === ProductListTypeEnum.SEARCH) {
            validateLoadData()
        }
    }

    /**
     * Must run before any view model refresh so no emission is missed; both collectors use the
     * view lifecycle scope and end when the view is destroyed. Null emissions are ignored.
     */
    private fun initObservers() {
        viewModel.data.onEach { data ->
            data?.let { updateView(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.exchangeProductData.onEach { data ->
            data?.let { updateExchangeProductData(it) }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun updateExchangeProductData(data: DigitalLicenseExchangeProductData) {
        when (data.status) {
            // Steps of the exchange request itself, separate from the product listing flow.
            ViewModelDataStatusEnum.LOAD_START -> {
                context?.let { UIUtil.showProgressDialog(it) }
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                context?.let {
                    // The progress dialog is hidden only when the success dialog's callback runs,
                    // then the user is sent either to the main activity or to the details of the
                    // chosen target, depending on the environment check.
                    UIUtil.showSuccessDialog(it, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.digital_license_exchange_success_message), false) {
                        UIUtil.hideProgressDialog()
                        if (EnvironmentHelper.isPequenosLeitores()) {
                            AppUtil.goToMainActivity(context)
                        } else {
                            AppUtil.goToProductDetailsActivity(requireContext(), viewModel.targetProduct, ReferenceAction("Exchange Product", "exchange"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)
                        }
                    }
                }
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                val message = ResponseUtils.getResponseMessage(data.response)
                context?.let { UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), message) }
                UIUtil.hideProgressDialog()
            }
            // Here the progress dialog is hidden only when a context is available.
            ViewModelDataStatusEnum.LOAD_EMPTY -> {
                context?.let {
                    UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.digital_license_exchange_target_empty))
                    UIUtil.hideProgressDialog()
                }
            }
            else -> {
                LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: ${data.status}")
            }
        }
    }

    private fun updateView(data: DigitalLicenseExchangeData) {
        when (data.status) {
            ViewModelDataStatusEnum.LOAD_START -> {
                // Loading view appears only for the first page; later pages keep the grid visible
                // and show the snackbar instead.
                if (viewModel.productList.isEmpty()) {
                    showLoadingView()
                }
            }

            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                // Remembers the query that produced results so a later first-page notFound can
                // restore it.
                viewModel.lastQuery = viewModel.query
                updateProductList()
                showContentView()
            }

            ViewModelDataStatusEnum.LOAD_ERROR -> {
                val message = ResponseUtils.getResponseMessage(data.response)
                // First page notFound before the end is reached: alert, revert query to lastQuery,
                // keep the old grid. Otherwise notFound marks the end of the list and any other
                // error shows the network view; later pages follow the same last two rules.
                if (viewModel.startItem == 0) {
                    if (data.response?.message == "notFound" && !viewModel.reachedEndOfList) {
                        UIUtil.showSingleChoiceAlert(context, message,
                                Kite.string.get(R.string.accessibility_uiutil_alert),
                                Kite.string.get(R.string.accessibility_dialog_custom_ok_button))
                        viewModel.query = viewModel.lastQuery
                    } else {
                        if (data.response?.message == "notFound") {
                            viewModel.hasReachedEndOfList()
                        } else {
                            showNetworkView(message)
                        }
                    }
                } else {
                    if (data.response?.message == "notFound") {
                        viewModel.hasReachedEndOfList()
                    } else {
                        showNetworkView(message)
                    }
                }
            }

            else -> {
                LoggerUtil.errorFromClass(CLASS_NAME, "updateView", "Status is not implemented: ${data.status}")
            }
        }
        // Runs after every status, so the paging snackbar is dismissed once any result arrives.
        hideRefreshSnackBar()
    }

    private fun updateProductList() {
        // The first page builds a new adapter and layout manager; later pages only notify, so new
        // rows come from the list object the adapter got on the first page.
        if (viewModel.startItem == 0) {
            adapter = DigitalLicenseExchangeAdapter(requireContext(), viewModel.productList, myProductListId, viewModel.targetProduct, getCanShowSticker())
                .apply {
                    listener = this@DigitalLicenseExchangeFragment
                }
            rvList?.layoutManager = GridLayoutManager(context, columns)
            rvList?.setHasFixedSize(true)
            rvList?.adapter = adapter

            adapter?.notifyDataSetChanged()
            showContentView()

            // Detects the bottom of the scroll view: e.g. last child bottom 2000, height 800,
            // scrollY 1200 gives diff 0, which loads the next page unless a load is running or the
            // end was reached.
            view?.findViewById<NestedScrollView>(R.id.scrollView)?.let { scrollView ->
                scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    val diff = scrollView.getChildAt(scrollView.childCount - 1).bottom - (scrollView.height + scrollView.scrollY)
                    if (diff == 0) {
                        if (viewModel.isRemoteDataLoading.not() && viewModel.reachedEndOfList.not()) {
                            viewModel.incrementStartItem()
                            viewModel.refresh()
                            showRefreshSnackBar()
                        }
                    }
                })
            }

            // The snackbar is rebuilt with each new first page, so showRefreshSnackBar has nothing
            // to show before the first successful load.
            view?.let { parentLayout -> createSnackBar(parentLayout) }
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun createSnackBar(parentLayout: View) {
        // Requires a view with id loadingSnackbar in the layout; the !! throws otherwise.
        // LENGTH_LONG also lets it dismiss by itself.
        loadingSnackbar = Snackbar.make(parentLayout.findViewById<View>(R.id.loadingSnackbar)!!, Kite.string.get(R.string.waiting), Snackbar.LENGTH_LONG)
        loadingSnackbar?.view?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.snackbarBackgroundColor))
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    private fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    /**
     * Retries with the current paging position, unlike the network retry below, which starts over
     * from the first page.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        viewModel.refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        viewModel.resetStartItem()
        viewModel.resetReachedEndOfList()
        viewModel.refresh()
    }

    /**
     * Called by the adapter when a grid item is chosen; the hint text is hidden once a target
     * exists.
     */
    override fun onDigitalLicenseSelectedItem(product: Product) {
        viewModel.targetProduct = product
        showTargetSubscriptionAddon()
        tvProductTargetText?.visibility = View.GONE
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
        // Checked after the view model's visibility hook; when exchange is disabled the user is
        // sent to the main activity.
        if (!viewModel.exchangeEnabled) {
            AppUtil.goToMainActivity(context)
        }
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    private fun showProduct() {
        val ivProductSource: ImageView? = view?.findViewById(R.id.ivProductSource)
        // True: the source cover comes from the product's own exchangeable license, and the target
        // waits for a grid tap.
        if (hasInBundleDigitalLicenses) {
            ivProductSource?.let { imageView ->
                val coverImageRoundedCorner = resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                imageView.load(viewModel.sourceSubscriptionAddon?.product?.let { AppUtil.getProductUrl(it) }) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(R.drawable.ic_product_placeholder)
                    transformations(RoundedCornersTransformation(coverImageRoundedCorner.toFloat()))
                }
            }
        } else {
            // Bundle fallback: the passed product is preset as target, and index 0 exists because
            // the flag is only cleared when the bundle list was non-empty.
            viewModel.targetProduct = viewModel.product
            showTargetSubscriptionAddon()
            ivProductSource?.let { imageView ->
                val coverImageRoundedCorner = resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
                imageView.load(if (viewModel.sourceSubscriptionAddon != null) AppUtil.getProductUrl(ApplicationCore.shared().customer.bundleDigitalLicenses[0].product) else null) {
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(R.drawable.ic_product_placeholder)
                    transformations(RoundedCornersTransformation(coverImageRoundedCorner.toFloat()))
                }
            }

            // With a preset target the exchange button is shown and the hint text hidden right
            // away.
            btExchange?.visibility = View.VISIBLE
            tvProductTargetText?.visibility = View.GONE
        }
    }

    private fun adaptExchangeButton() {
        // On tablets the button is sized to 70% of screen width and 5% of height, e.g. 1600x2560
        // px gives 1120x128 px.
        if (Application.instance.appData?.isTablet == true) {
            val w = (UIUtil.getScreenWidth() * 0.7).toInt()
            val h = (UIUtil.getScreenHeight() * 0.05).toInt()
            btExchange?.layoutParams = btExchange?.layoutParams?.apply {
                width = w
                height = h
            }
        }
    }

    private fun showTargetSubscriptionAddon() {
        val ivProductTarget: ImageView? = view?.findViewById(R.id.ivProductTarget)
        val coverImageRoundedCorner = resources.getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)

        // With no target selected the target image is left untouched.
        viewModel.targetProduct?.let {
            val imageUrl = AppUtil.getProductUrl(it)
            ivProductTarget?.load(imageUrl) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                error(R.drawable.ic_product_placeholder)
                transformations(RoundedCornersTransformation(coverImageRoundedCorner.toFloat()))
            }
        }
    }

    private fun onBtExchangeProductClick() {
        viewModel.onExchangeProduct()
    }

    companion object {
        /**
         * Stores the product, which may be null, under the "product" key that onGetArguments reads
         * back.
         */
        fun newInstance(product: Product?): DigitalLicenseExchangeFragment {
            val fragment = DigitalLicenseExchangeFragment()
            val b = Bundle().apply {
                putParcelable("product", product)
            }
            fragment.arguments = b
            return fragment
        }
    }
}
