/*
 * Shows the user's subscription add-ons as a grid of cards with pull-to-refresh, driven by two
 * flows from DigitalLicenseListViewModel. The status flow switches the screen between loading,
 * content and network-error views and stops the refresh spinner, while the list flow rebuilds the
 * adapter each time it emits. A tapped card opens either in the kids player or on the product
 * details screen, depending on the environment. Swipe, the error buttons and visibility changes
 * are all passed on to the view model, which starts each reload.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.digitallicense.list.adapters.DigitalLicenseListAdapter
import br.com.brisatia.ubookapp.ui.digitallicense.list.adapters.DigitalLicenseListAdapterListener
import br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels.DigitalLicenseListData
import br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels.DigitalLicenseListViewModel
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DigitalLicenseListFragment() : BackStackFragment(), DigitalLicenseListAdapterListener,
    SwipeRefreshLayout.OnRefreshListener {

    private val viewModel: DigitalLicenseListViewModel by viewModels { viewModelFactory }

    private var adapter: DigitalLicenseListAdapter? = null
    private var rvList: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Returns the column count for lists of two or more items: 4 on a tablet, otherwise 2.
     */
    private fun getColumns(): Int {
        return if (Application.getInstance().appData.isTablet) 4 else 2
    }

    override fun onBackPressed(): Boolean {
        return UIUtil.dismissCheckingParent(this)
    }

    override fun getScreenNameForAnalytics(): String {
        return "Próximos livros"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "next-licences"
    }

    protected override fun getFragmentLayout(): Int {
        return R.layout.fragment_digital_license_list
    }

    /**
     * Sizes the grid from the screen width in dp, fitting as many 160 dp cards as possible. For
     * example, a 411 dp wide screen gives 411 / 160 = 2.56, which toInt truncates to 2 columns.
     */
    protected override fun createAll(view: View) {
        super.createAll(view)
        // Pega a largura da tela em DP
        val screenWidth = UIUtil.convertPixelsToDp(context, UIUtil.getScreenWidth())
        // Da largura da tela vamos calcular quantos cards com tamanho minimo "160" cabem no espaço disponível
        layoutManager = GridLayoutManager(context, (screenWidth / 160).toInt())
    }

    /**
     * Observers must be started here, not earlier, because they collect in viewLifecycleOwner's
     * scope, which only exists once the view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObservers()
        setupToolbar(R.string.digital_license_next_exchange_title)
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.let {
            it.setOnRefreshListener(this)
            it.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        }
        // The loading view stays up until the first LOAD_SUCCESS or LOAD_ERROR status arrives.
        showLoadingView()
    }

    private fun initObservers() {
        // Null emissions are skipped. Collection runs in the view lifecycle's scope, so it
        // lasts until the fragment's view is destroyed.
        viewModel.data.onEach {
            if (it != null) {
                updateView(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.subscriptionAddonList.onEach {
            if (it != null) {
                updateProductList(it)
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Maps each status to a screen state. Both terminal states also clear the swipe spinner, so a
     * pull-to-refresh always ends on success or on error.
     */
    private fun updateView(data: DigitalLicenseListData) {
        when (data.status) {
            // The check needs a non-null, empty list. When the list flow has not emitted yet
            // (null) or already holds items, the current view stays, so a refresh keeps old cards
            // visible.
            ViewModelDataStatusEnum.LOAD_START -> {
                // Só mostra o loading se a lista atual estiver vazia
                if (viewModel.subscriptionAddonList.value?.isEmpty() == true) {
                    showLoadingView()
                }
            }
            ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                showContentView()
                swipeRefreshLayout?.isRefreshing = false
            }
            ViewModelDataStatusEnum.LOAD_ERROR -> {
                showNetworkView(ResponseUtils.getResponseMessage(data.response))
                swipeRefreshLayout?.isRefreshing = false
            }
            else -> {
                LoggerUtil.errorFromClass(
                    CLASS_NAME,
                    "updateView",
                    "Status is not implemented: " + data.status
                )
            }
        }
    }

    /**
     * Builds a new adapter on every emission instead of updating the old one. If the fragment has
     * no view, rvList is null and all the safe calls below do nothing.
     */
    private fun updateProductList(data: java.util.ArrayList<SubscriptionAddon>) {
        adapter = DigitalLicenseListAdapter(requireContext(), data)
        rvList = view?.findViewById(R.id.rvList)
        // The decoration count check stops spacing from piling up when this runs again on the same
        // RecyclerView.
        if (rvList?.itemDecorationCount == 0) {
            rvList?.addItemDecoration(EqualSpacingItemDecoration(8, 2))
        }
        rvList?.setHasFixedSize(true)
        // A single card gets one full-width column. Any other size, including zero, uses
        // getColumns().
        if (data.size == 1) {
            rvList?.layoutManager = GridLayoutManager(context, 1)
        } else {
            rvList?.layoutManager = GridLayoutManager(context, getColumns())
        }
        adapter?.listener = this
        rvList?.adapter = adapter
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        viewModel.refresh()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        viewModel.refresh()
    }

    /**
     * The kids environment registers the product and opens it straight away in the kids player.
     * Every other environment goes to the product details screen instead.
     */
    override fun onDigitalLicenseSelectedItem(subscription: SubscriptionAddon) {
        if (EnvironmentHelper.isPequenosLeitores()) {
            // The registration runs on the IO dispatcher and is not awaited, so opening the
            // product below does not wait for it to finish or succeed.
            launch(Dispatchers.IO) {
                MyProductSystemService.add(
                    subscription.product.catalogId,
                    0L,
                    -2L,
                    false
                )
            }

            // Decides whether the product opens in preview mode for the current customer.
            val isPreview = CustomerHelper.needUsePreview(subscription.product, null)

            AppUtil.openProduct(
                context = requireContext(),
                product = subscription.product,
                chapterIndex = -1,
                chapter = null,
                pageIndex = -1,
                previewMode = isPreview,
                localBookmark = null,
                bookmarkId = -2L,
                showPlayer = true,
                source = "FeaturedKids",
                refAction = null,
                refScreen = null,
                refSearch = null,
                refActionForSubscription = ReferenceAction("kids-home", "pricing-page"),
                refScreenForSubscription = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                listener = object : OpenProductListener {
                    // Expects a non-null context and product. The listId argument is ignored, and
                    // the same fixed value passed to MyProductSystemService.add is used in its
                    // place.
                    override fun getPlayerIntent(
                        context: Context?,
                        product: Product?,
                        chapterIndex: Int,
                        time: Int,
                        listId: Long
                    ): Intent {
                        return KidsPlayerActivity.newIntent(
                            context!!,
                            product!!,
                            chapterIndex,
                            time,
                            -2L
                        )
                    }
                }
            )

        } else {
            // The analytics screen reference reuses this fragment's type and name, so it matches
            // what the analytics getters report.
            AppUtil.goToProductDetailsActivity(
                context = requireContext(),
                product = subscription.product,
                refAction = ReferenceAction("next-licences", "próximos livros"),
                refScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
                refSearch = null
            )
        }
    }

    /**
     * Swipe-to-refresh only asks the view model to reload. The spinner is cleared later in
     * updateView, once LOAD_SUCCESS or LOAD_ERROR comes back.
     */
    override fun onRefresh() {
        viewModel.refresh()
    }

    /**
     * Calls the base class first, then tells the view model the screen is visible.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    /**
     * Same order as onFragmentVisible: base class first, then the view model.
     */
    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    companion object {
        fun newInstance(): DigitalLicenseListFragment {
            return DigitalLicenseListFragment()
        }
    }
}
