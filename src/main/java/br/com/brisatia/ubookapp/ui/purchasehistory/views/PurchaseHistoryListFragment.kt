/*
 * Shows a product list as a Compose screen inside a fragment and turns each UI callback into
 * navigation, favorite or download work. Screen state lives in PurchaseHistoryListViewModel, built
 * through viewModelFactory. The back-button flag flows from the fragment arguments into the view
 * model, and the composable observes it from there. Favorite and download-removal actions show a
 * progress dialog, call the view model, then hide the dialog and toast inside the view model's
 * callback. In kids mode the fragment listens on the EventBus between onStart and onStop, so
 * download-queue changes refresh the download states.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.purchasehistory.composables.PurchaseHistoryListScreen
import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.DownloadQueueSystemService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PurchaseHistoryListFragment : BaseFragment() {

    companion object {
        private const val ARG_SHOW_BACK_BUTTON = "showBackButton"

        fun newInstance() = PurchaseHistoryListFragment()

        /**
         * Stores the flag under ARG_SHOW_BACK_BUTTON. The no-argument overload stores nothing, and
         * onGetArguments then reads the default of true.
         */
        fun newInstance(showBackButton: Boolean) = PurchaseHistoryListFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_SHOW_BACK_BUTTON, showBackButton)
            }
        }
    }

    //viewModels
    private val viewModel by viewModels<PurchaseHistoryListViewModel> { viewModelFactory }

    /**
     * Also used as the second value of every ReferenceScreen built below, so the analytics name
     * and the reference screen stay in step.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Biblioteca"
    }

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).also { composeView ->
            composeView.setContent {
                AppCompatTheme {
                    // collectAsState recomposes the screen whenever the view model's flag changes,
                    // so a setShowBackButton call made after the view exists still updates the
                    // button.
                    val showBackButton by viewModel.showBackButton.collectAsState()
                    // Each lambda is wrapped in remember so recompositions reuse the same instance
                    // instead of creating a new one each pass. onBackPressed is passed as a
                    // function reference.
                    PurchaseHistoryListScreen(
                        viewModel = viewModel,
                        showBackButton = showBackButton,
                        onBackPressed = ::onBackPressed,
                        onProductClick = remember { { product -> onProductClick(product) } },
                        onAddToFavorite = remember { { product -> onAddToFavorite(product) };},
                        onRemoveFromFavorite = remember { { product -> onRemoveFromFavorite(product) };},
                        onDigitalLicenseClick = remember { { AppUtil.goToDigitalLicenseListActivity(composeView.context) } },
                        onRetry = remember { { viewModel.refresh() } },
                        onDownloadClick = remember { { product -> onDownloadProduct(product) };},
                        onCancelDownloadClick = remember { { product -> onCancelDownloadProduct(product) };},
                        onDeleteClick = remember { { product -> onDeleteProduct(product) };},
                    )
                }
            }
        }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // getBoolean falls back to true when the key is absent, so the back button shows unless a
        // caller passed false.
        viewModel.setShowBackButton(arguments.getBoolean(ARG_SHOW_BACK_BUTTON, true))
    }

    // METODOS DE EVENTOS

    override fun onBackPressed(): Boolean {
        // Returning true reports the back press as handled.
        UIUtil.dismissCheckingParent(this)
        return true
    }

    private fun onProductClick(product: Product) {
        // When isPequenosLeitores is true, the product opens straight through AppUtil.openProduct
        // with a kids player. Otherwise the product details screen opens.
        if (EnvironmentHelper.isPequenosLeitores()) {
            // The result, computed with a null second argument, tells openProduct whether to show
            // pricing when opening fails.
            val needShowPricingOnError = CustomerHelper.needUsePreview(product, null)
            AppUtil.openProduct(
                this.requireContext(),
                product,
                -1,
                null,
                -1,
                needShowPricingOnError,
                null,
                -2L,
                true,
                source = "FeaturedKids",
                refAction = ReferenceAction(
                    "my-licences",
                    "biblioteca",
                ),
                refScreen = ReferenceScreen(
                    "my-licences",
                    getScreenNameForAnalytics(),
                ),
                null,
                refActionForSubscription = ReferenceAction(
                    "my-licences",
                    "pricing-page",
                ),
                refScreenForSubscription = ReferenceScreen(
                    "my-licences",
                    getScreenNameForAnalytics(),
                ),
                listener = object : OpenProductListener{
                    // Builds the player Intent with -2L as the list id, the same value passed to
                    // openProduct, instead of the listId argument. The !! operators throw if
                    // context or product arrives null.
                    override fun getPlayerIntent(context: Context?, product: Product?, currentChapterIndex: Int, time: Int, listId: Long): Intent? {
                        return KidsPlayerActivity.newIntent(context!!, product!!, currentChapterIndex, time, -2L)
                    }
                },
            )
        } else {
            AppUtil.goToProductDetailsActivity(
                requireContext(),
                product,
                refAction = ReferenceAction(
                    "my-licences",
                    "biblioteca",
                ),
                refScreen = ReferenceScreen(
                    "my-licences",
                    getScreenNameForAnalytics(),
                ),
                null,
            )
        }
    }

    private fun onRemoveFromFavorite(product: Product) {
        // The dialog is hidden only inside the callback, so it stays up until removeFavorite
        // reports back. The toast shows with no condition.
        UIUtil.showProgressDialog(context)
        viewModel.removeFavorite(requireContext(), product) {
            UIUtil.hideProgressDialog()
            Toast.makeText(
                requireContext(),
                Kite.string.get(R.string.favorite_deleted),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    private fun onAddToFavorite(product: Product) {
        UIUtil.showProgressDialog(context)
        viewModel.addFavorite(requireContext(), product) { favoriteAdded ->
            UIUtil.hideProgressDialog()
            // The dialog is hidden either way, but the toast appears only when the view model
            // reports that the favorite was added.
            if (favoriteAdded) {
                Toast.makeText(
                    requireContext(),
                    Kite.string.get(R.string.favorite_added),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    private fun onDownloadProduct(product: Product) {
        // The 0L and myProductListId values here match the ones onCancelDownloadProduct uses to
        // find the queue item. If they diverge, cancelling will not find this download.
        DownloadSystemService.download(
            this.requireContext(),
            product,
            0L,
            "FeaturedKids",
            viewModel.myProductListId.toLong(),
            refAction = ReferenceAction(
                "my-list",
                "minha lista",
            ),
            refScreen = ReferenceScreen(
                "my-licences",
                getScreenNameForAnalytics(),
            ),
            null,
            refActionForSubscription = ReferenceAction(
                "my-list",
                "pricing-page",
            ),
            refScreenForSubscription = ReferenceScreen(
                "my-licences",
                getScreenNameForAnalytics(),
            ),
            null,
        )
    }

    private fun onCancelDownloadProduct(product: Product) {
        // Looks up the queue entry with the same catalog id, type, 0L, list id and engine as the
        // download. It then stops that item in the background service by id and refreshes the
        // states so the UI reflects the cancellation.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0L, viewModel.myProductListId.toLong(), product.engine)
        DownloadBackgroundService.actionStop(Application.instance, downloadItem.id)
        viewModel.refreshDownloadStates()
    }

    private fun onDeleteProduct(product: Product) {
        // The removal runs only in the confirming lambda. Declining leaves the download untouched.
        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(context,
            Kite.string.get(R.string.remove_this_download),
            Kite.string.get(R.string.confirm_remove),
            Kite.string.get(R.string.remove),
            Kite.string.get(R.string.dont_remove),
            {
                UIUtil.showProgressDialog(context)
                // The dialog stays up until removeDownload calls back. The success toast follows
                // in that same callback.
                viewModel.removeDownload(requireContext(), product) {
                    UIUtil.hideProgressDialog()
                    Toast.makeText(
                        requireContext(),
                        Kite.string.get(R.string.successfully_removed),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        )
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Forwards visibility to the view model after the base class has handled it.
        viewModel.onFragmentVisible()
    }

    override fun onStart() {
        super.onStart()
        if (ApplicationDataHelper.isKidsMode()) {
            // Registration happens only in kids mode. onStop repeats the same check, so unregister
            // pairs with this register.
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (ApplicationDataHelper.isKidsMode()) {
            EventBus.getDefault().unregister(this)
        }
        // Unregisters before super.onStop, so no events arrive once the fragment has stopped.
        super.onStop()
    }

    /**
     * MAIN delivers the event on the main thread, where the view model refresh runs. A null event
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        if (event != null) {
            viewModel.refreshDownloadStates()
        }
    }
}
