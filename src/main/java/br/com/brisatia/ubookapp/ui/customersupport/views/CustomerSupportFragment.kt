/*
 * Shows the customer support form as a Compose screen backed by a CustomerSupportViewModel.
 * Arguments set through newInstance fill the view model's toolbar title and category, and
 * onViewCreated fills the email from the shared customer. The screen's send action checks that
 * every required field is filled before asking the view model to send the form. The callback given
 * to sendForm leaves the screen through the activity's back dispatcher.
 */
package br.com.brisatia.ubookapp.ui.customersupport.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.customersupport.composables.CustomerSupportScreen
import br.com.brisatia.ubookapp.ui.customersupport.viewmodels.CustomerSupportViewModel
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore

class CustomerSupportFragment : BackStackFragment() {

    /**
     * Scoped to this fragment and built by viewModelFactory, so the Compose content and the
     * lifecycle callbacks all share this one instance.
     */
    private val viewModel: CustomerSupportViewModel by viewModels { viewModelFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // collectAsState recomposes the screen whenever showToolbarBackButton emits,
                    // so the back button follows the view model's state.
                    val showToolbarBackButton = viewModel.showToolbarBackButton.collectAsState().value
                    CustomerSupportScreen(
                        viewModel = viewModel,
                        showBackButton = showToolbarBackButton,
                        hasToolbarLogo = hasToolbarLogo(),
                        onBackPressed = {
                            requireActivity().onBackPressedDispatcher.onBackPressed()
                        },
                        onSendPressed = {
                            onSendPressed()
                        },
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation and overwrites any email already held in the view model with
        // the stored customer email.
        viewModel.email.value = ApplicationCore.shared().customer.email
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        val toolbarTitle = arguments.getString("toolbarTitle") ?: ""
        // Falls back to the default title when none was passed
        viewModel.toolbarTitle.value = toolbarTitle.ifEmpty {
            Kite.string.get(R.string.customer_support_toolbar_title)
        }
        // A missing category becomes an empty string, which onSendPressed treats as incomplete
        // form data.
        viewModel.selectedCategory.value = arguments.getString("selectedCategory") ?: ""
    }

    private fun onSendPressed() {
        // All four fields must be non-empty. For example, a filled message, email and subject with
        // no category still shows the missing-data dialog and sends nothing.
        if (viewModel.message.value.isEmpty() ||
            viewModel.email.value.isEmpty() ||
            viewModel.subject.value.isEmpty() ||
            viewModel.selectedCategory.value.isEmpty()
        ) {
            UIUtil.showErrorDialog(
                requireContext(),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_missing_form_data)
            )
        } else {
            // The lambda presses back and closes this screen whenever sendForm invokes it.
            viewModel.sendForm(requireContext()) {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun getScreenNameForAnalytics() = "Suporte"

    override fun getScreenTypeForAnalytics() = "support"

    override fun hasToolbarLogo() = false

    override fun needLoadNewData() = true

    companion object {
        fun newInstance(toolbarTitle: String, selectedCategory: String): CustomerSupportFragment {
            return CustomerSupportFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones onGetArguments reads.
                    putString("toolbarTitle", toolbarTitle)
                    putString("selectedCategory", selectedCategory)
                }
            }
        }
    }
}
