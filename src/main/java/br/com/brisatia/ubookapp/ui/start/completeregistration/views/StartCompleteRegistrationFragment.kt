/*
 * Fragment hosting a Compose page where the user supplies an email to finish registration.
 * onCreateView assigns the close and confirm callbacks before building the ComposeView, and both
 * are passed into StartCompleteRegistrationPage together with the view model. Confirming reads the
 * email held by the view model and sends it to CustomerSystemService.updateEmail on the IO
 * dispatcher. The result is handled back on the main thread: it either opens the main activity or
 * shows an error dialog. Back presses ask for confirmation and then log out.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.composables.StartCompleteRegistrationPage
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartCompleteRegistrationFragment : BaseFragment() {

    private val viewModel: StartCompleteRegistrationViewModel by viewModels { viewModelFactory }

    /**
     * Both callbacks start as no-ops and get their real bodies in onCreateView, ahead of
     * setContent, so the page is composed with the assigned lambdas.
     */
    private var onClickClose: (() -> Unit) = {}
    private var onConfirmButton: (() -> Unit) = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Closing records through SharedDataHelper that the email update was skipped, then opens
        // the main activity without sending anything.
        onClickClose = {
            SharedDataHelper.setUpdateEmailSkip(true)
            AppUtil.goToMainActivity(context)
        }
        onConfirmButton = {
            doUpdate()
        }
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    StartCompleteRegistrationPage(viewModel, onConfirmButton, onClickClose)
                }
            }
        }
    }

    private fun doUpdate() {
        UIUtil.hideKeyboard(activity)
        // A null email in the view model state is sent as an empty string.
        val email = viewModel.email.value.orEmpty()
        UIUtil.showProgressDialog(context)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.updateEmail(email, true, true)

            withContext(Dispatchers.Main) {
                // Each branch hides the progress dialog. On failure the user stays on this screen
                // and sees the message derived from the response.
                if (data.response.success) {
                    UIUtil.hideProgressDialog()
                    AppUtil.goToMainActivity(context)
                } else {
                    val responseMessage = ResponseUtils.getResponseMessage(data.response)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string.get(R.string.dialog_title), responseMessage)
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        UIUtil.showDoubleChoiceAlert(
            context = context,
            message = Kite.string.get(R.string.dialog_exit_from_complete_register),
            title = Kite.string.get(R.string.dialog_title),
            positiveButtonName = Kite.string.get(R.string.dialog_ok_button),
            negativeButtonName = Kite.string.get(R.string.cancel),
            selectedOk = {

                UIUtil.showProgressDialog(context)
                launch(Dispatchers.IO) {
                    // Logout runs on IO because it is a service call; the progress dialog covers
                    // the wait.
                    val data = CustomerSystemService.logout()

                    withContext(Dispatchers.Main) {
                        // Both outcomes hide the dialog and open the home activity, so a failed
                        // logout still leaves this screen.
                        if (data.response.success) {
                            UIUtil.hideProgressDialog()
                            AppUtil.goToHomeActivity(context)
                        } else {
                            UIUtil.hideProgressDialog()
                            AppUtil.goToHomeActivity(context)
                        }
                    }
                }

            },
            selectedNo = {

            }
        )

        // The alert only appears here; any navigation happens later from its OK callback.
        return false
    }

    override fun getScreenNameForAnalytics(): String {
        return "Home - Completar Cadastro"
    }

    companion object {
        /**
         * JvmStatic lets Java callers use StartCompleteRegistrationFragment.newInstance()
         * directly.
         */
        @JvmStatic
        fun newInstance(): StartCompleteRegistrationFragment = StartCompleteRegistrationFragment()
    }
}
