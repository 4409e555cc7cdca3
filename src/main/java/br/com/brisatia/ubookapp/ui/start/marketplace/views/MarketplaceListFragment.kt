/*
 * Hosts a Compose marketplace picker inside a fragment and applies the chosen marketplace
 * app-wide. onCreateView exposes the view model's marketplace flow as a read-only StateFlow and
 * passes the view model to ScreenMarketplace. A click reads the flow's current value and hands it
 * to onMarketplaceSelected, which logs the switch, replaces the shared marketplace, stores it,
 * opens the home activity and finishes this one. Visibility callbacks are forwarded to the view
 * model.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.composables.ScreenMarketplace
import br.com.brisatia.ubookapp.ui.start.marketplace.viewmodels.StartMarketplaceViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Marketplace
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MarketplaceListFragment : BaseFragment() {
    companion object {
        fun newInstance(): MarketplaceListFragment {
            return MarketplaceListFragment()
        }
    }

    override fun getScreenNameForAnalytics(): String? {
        return "Marketplaces"
    }

    private val viewModel: StartMarketplaceViewModel by viewModels { viewModelFactory }
    /**
     * Assigned in onCreateView, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var marketplace: StateFlow<Marketplace?>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        marketplace = viewModel.marketplace.asStateFlow()

        return ComposeView(requireContext()).apply {
            this.setContent {
                AppCompatTheme {
                    ScreenMarketplace(
                        viewModel = viewModel,
                        onClickMarketplace = {
                            onMarketplaceSelected(marketplace.value)
                        },
                        onBackPressed = {
                            requireActivity().onBackPressedDispatcher.onBackPressed()
                        })
                }
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    private fun onMarketplaceSelected(marketplace: Marketplace?) {
        // A null selection leaves everything unchanged and stays on this screen.
        if (marketplace != null) {
            // The previous id has to be read here, before the assignment below replaces the shared
            // marketplace.
            AppEvents.onSwitchedMarketplace(
                ApplicationCore.shared().marketplace.marketplaceId,
                marketplace.marketplaceId
            )

            ApplicationCore.shared().marketplace = marketplace
            SharedDataHelper.storeMarketplace()
            AppUtil.goToHomeActivity(activity)
            // Finishing this activity removes it from the back stack, so going back from home does
            // not return to the picker.
            activity?.finish()
        }
    }
}
