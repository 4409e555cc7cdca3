/*
 * Runs a two-step phone login screen: the first step asks CustomerSystemService to start an SMS
 * login for an area code and number, and the second validates the entered activation code and
 * opens the main activity. onCreateView wires three click handlers into a Compose page whose
 * values all come from StateFlows in the view model. Both service calls run on Dispatchers.IO and
 * handle the result on Main. A successful start toggles the view model to the code step and starts
 * a 60 second countdown that writes formatted time into the view model. Cancelling clears the
 * code, stops the countdown and toggles back.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.composables.StartLoginMobilePage
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asStateFlow

class StartLoginMobileFragment : BaseFragment() {

    /**
     * Scoped to this fragment through the shared factory, so its StateFlows outlive view
     * recreation and carry the typed phone fields and code between both steps.
     */
    private val viewModel: StartLoginMobileViewModel by viewModels { viewModelFactory }

    /**
     * The three handlers are replaced in onCreateView before setContent runs, so the page receives
     * the real lambdas and not these empty defaults.
     */
    private var onLoginClick: () -> Unit = {}
    private var onLoginSMSValidate: () -> Unit = {}
    private var onCancelClick: () -> Unit = {}
    private var countDownTimer: CountDownTimer? = null

    /**
     * Passed unchanged as the carrier argument to both the start and the validate calls.
     */
    private val loginCarrier = "123"
    /**
     * Sixty seconds; with the one second interval in startCountDown the displayed time counts down
     * roughly once per second.
     */
    private val countDownInMilliseconds = 60000L

    companion object {

        fun newInstance(): StartLoginMobileFragment {
            return StartLoginMobileFragment()
        }
    }

    override fun getScreenNameForAnalytics(): String {
        return "Home - Login - Mobile"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        UIUtil.setActivityStatusBarColor(this.activity, R.color.homeBackground)

        // Each !! needs the view model field to be non-null at click time, or the handler throws
        // after the progress dialog is already shown.
        onLoginClick = {
            UIUtil.showProgressDialog(context)

            val phoneDDD = viewModel.loginPhoneDDD.asStateFlow().value!!
            val phoneNumber = viewModel.loginPhoneNumber.asStateFlow().value!!

            onLogin(phoneDDD, phoneNumber, loginCarrier)
        }

        onLoginSMSValidate = {
            UIUtil.showProgressDialog(context)

            val phoneDDD = viewModel.loginPhoneDDD.asStateFlow().value!!
            val phoneNumber = viewModel.loginPhoneNumber.asStateFlow().value!!
            val carrier = loginCarrier
            val activationCode = viewModel.activationCode.asStateFlow().value!!

            onLoginSMSValidate(phoneDDD, phoneNumber, carrier, activationCode)
        }

        // Order matters: the code is emptied and the timer stopped before toggleContainer switches
        // back to the phone step.
        onCancelClick = {
            viewModel.activationCode.value = ""

            stopCountDown()
            viewModel.toggleContainer()
        }

        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    // The containerStepOne and showTime values are unwrapped with !!, so both
                    // flows must hold a non-null value; the two time strings fall back to an empty
                    // string.
                    StartLoginMobilePage(
                        viewModel,
                        viewModel.containerStepOne.collectAsState().value!!,
                        onLoginClick,
                        onLoginSMSValidate,
                        onCancelClick,
                        viewModel.fullTimeUntilSmsReach.collectAsState().value ?: "",
                        viewModel.timeUntilSmsReach.collectAsState().value ?: "",
                        viewModel.showTime.collectAsState().value!!
                    )
                }
            }
        }
    }

    private fun onLogin(phoneDDD: String, phoneNumber: String, carrier: String) {

        // Only hyphens are removed, so "99999-1234" is sent as "999991234"; spaces or other
        // separators pass through.
        val formatPhoneNumber = phoneNumber
            .replace("-", "")

        UIUtil.hideKeyboard(this.activity)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithSmsStart(phoneDDD, formatPhoneNumber, carrier)

            withContext(Dispatchers.Main) {
                // context is null once the fragment is detached, so the whole result block,
                // including hiding the progress dialog, is skipped in that case.
                context?.apply {
                    if (data.response.success) {
                        UIUtil.hideProgressDialog()
                        // Reached only on success; it moves the screen to the code step and starts
                        // the countdown.
                        showLoginActivationContainer()
                    } else {
                        // The response is mapped to a user-facing message with the LOGIN source
                        // before the dialog is shown.
                        val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)

                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(this, Kite.string.get(R.string.dialog_title), responseMessage)
                    }
                }
            }
        }
    }

    private fun onLoginSMSValidate(phoneDDD: String, phoneNumber: String, carrier: String, pinCode: String) {

        val formatPhoneNumber = phoneNumber
            .replace("-", "")

        UIUtil.hideKeyboard(this.activity)
        launch(Dispatchers.IO) {

            val data = CustomerSystemService.loginWithSmsValidate(phoneDDD, formatPhoneNumber, pinCode, carrier)

            withContext(Dispatchers.Main) {
                context?.apply {
                    UIUtil.hideProgressDialog()

                    if (data.response.success) {
                        // On success the login event and customer change are reported before
                        // navigating away, so they fire while this context is still active.
                        AppEvents.onLogin("phone")

                        AppEvents.onCustomerDataChanged()
                        AppUtil.goToMainActivity(this)
                    } else {
                        UIUtil.hideProgressDialog()
                        val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.showErrorDialog(this, Kite.string.get(R.string.dialog_title), responseMessage)
                    }
                }
            }
        }
    }

    private fun startCountDown() {
        // Because toggleShowTime flips the flag, it is called only when the time is not already
        // shown, leaving it shown either way.
        if (viewModel.showTime.value != true) viewModel.toggleShowTime()
        // Both strings start at the full duration so the page shows the full time before the first
        // tick arrives.
        viewModel.timeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)
        viewModel.fullTimeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)

        // The timer is kept in the field so stopCountDown can cancel it when the user cancels.
        this.countDownTimer = object : CountDownTimer(countDownInMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                viewModel.timeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(millisUntilFinished)
            }

            // At the end the displayed time is left at the full duration and stopCountDown hides
            // it, so the next start begins from a full display.
            override fun onFinish() {

                viewModel.timeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(0)
                viewModel.timeUntilSmsReach.value = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)

                stopCountDown()
            }

        }.start()
    }

    /**
     * toggleShowTime flips a flag rather than setting it, so it is only called here while the time
     * is shown. Calling this twice without a restart leaves the time hidden.
     */
    private fun stopCountDown() {
        if (viewModel.showTime.value == true) viewModel.toggleShowTime()
        countDownTimer?.cancel()
    }

    /**
     * Internal so code outside this class in the module can switch to the code step;
     * toggleContainer runs before the countdown starts.
     */
    internal fun showLoginActivationContainer() {
        viewModel.toggleContainer()
        startCountDown()
    }
}
