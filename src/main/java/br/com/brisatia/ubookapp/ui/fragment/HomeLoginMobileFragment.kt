/*
 * Runs a two-step login by phone and SMS code. Step one takes an area code and a number, and step
 * two takes the code sent by SMS. createAll binds the views, wires the keyboard and button
 * actions, and shows step one. onLogin sends the start request on the IO dispatcher and, on
 * success, switches to step two and starts a countdown. onLoginSMSValidate sends the same phone
 * fields plus the code and opens the main activity on success. Each action shows a progress dialog
 * before its request, and the result handler hides it.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.CustomerSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeLoginMobileFragment : BaseFragment() {

    /**
     * Carrier value passed unchanged to both the start and the validate request.
     */
    private val loginCarrier = "123"
    /**
     * Sixty seconds, shown as the full countdown length and ticked down in one-second steps.
     */
    private val countDownInMilliseconds = 60_000L

    private var btStartLogin: Button? = null
    private var btActivate: Button? = null
    private var btCancel: Button? = null

    private var edActivationCode: EditText? = null
    /**
     * The phone fields are read again at each request, so step two sends whatever they hold at
     * that moment rather than a saved copy.
     */
    var edLoginPhoneDDD: EditText? = null
    var edLoginPhoneNumber: EditText? = null
    private var countDownTimer: CountDownTimer? = null

    private var containerForStep1: View? = null
    private var containerForStep2: View? = null

    private var tvTimeUntilSmsReach: TextView? = null
    private var tvFullTimeUntilSmsReach: TextView? = null

    companion object {
        fun newInstance(): HomeLoginMobileFragment {
            return HomeLoginMobileFragment()
        }
    }

    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityStatusBarColor(activity, R.color.homeBackground)

        containerForStep1 = view.findViewById(R.id.containerForStep1)
        containerForStep2 = view.findViewById(R.id.containerForStep2)

        // The screen always opens on step one, with step two hidden.
        showContainerForStep1(true)
        showContainerForStep2(false)

        edLoginPhoneDDD = view.findViewById(R.id.edLoginPhoneDDD)
        edLoginPhoneDDD?.apply {
            // This fires on every key event, so focus jumps once the field holds exactly two
            // characters; returning false leaves the key for the field itself to handle.
            setOnKeyListener { _, _, _ ->
                // Moves to the number field once the two-digit area code is typed
                if (!TextUtils.isEmpty(text) && text.length == 2) {
                    edLoginPhoneNumber?.requestFocus()
                }
                false
            }
            UIUtil.setCursorDrawableColor(this, Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome))
        }

        edLoginPhoneNumber = view.findViewById(R.id.edLoginPhoneNumber)
        edLoginPhoneNumber?.apply {
            // Both conditions need a non-null event, so an editor action delivered without a
            // KeyEvent falls through and returns false.
            setOnEditorActionListener { _, actionId, event ->
                if (event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
                    UIUtil.showProgressDialog(this@HomeLoginMobileFragment.context, Kite.string.get(R.string.dialog_progress_message))
                    // If the area-code field is null, Kotlin's toString on the null value yields
                    // the text "null".
                    onLogin(edLoginPhoneDDD?.text.toString(), this.text.toString(), loginCarrier)
                    true
                }
                else {
                    false
                }
            }
            UIUtil.setCursorDrawableColor(this, Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome))
        }

        btStartLogin = view.findViewById(R.id.btStartLogin)
        btStartLogin?.setOnClickListener {
            UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_progress_message))
            onLogin(edLoginPhoneDDD?.text.toString(), edLoginPhoneNumber?.text.toString(), loginCarrier)
        }

        btActivate = view.findViewById(R.id.btActivateLogin)
        btActivate?.setOnClickListener {
            UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_progress_message))
            // Activation reuses the phone fields as they stand, so edits made to them after step
            // one change what is validated.
            onLoginSMSValidate(edLoginPhoneDDD?.text.toString(), edLoginPhoneNumber?.text.toString(), loginCarrier, edActivationCode?.text.toString())
        }

        btCancel = view.findViewById(R.id.btCancel)
        btCancel?.setOnClickListener {
            // Cancel stops the timer and returns to step one, keeping the typed phone fields.
            stopCountDown()
            showContainerForStep2(false)
            showContainerForStep1(true)
        }

        // Unlike the other lookups, this cast throws if the layout lacks the view.
        edActivationCode = view.findViewById<View>(R.id.edActivationCode) as EditText
        edActivationCode?.apply {
            setOnEditorActionListener { _, actionId, event ->
                if (event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
                    UIUtil.showProgressDialog(this@HomeLoginMobileFragment.context, Kite.string.get(R.string.dialog_progress_message))
                    onLoginSMSValidate(edLoginPhoneDDD?.text.toString(), edLoginPhoneNumber?.text.toString(), loginCarrier, text.toString())
                    true
                }
                else {
                    false
                }
            }
            UIUtil.setCursorDrawableColor(this, Kite.color.get(Application.instance.appData.currentTheme.cursorColorForHome))
        }

        tvFullTimeUntilSmsReach = view.findViewById(R.id.tvFullTimeUntilSmsReach)
        tvTimeUntilSmsReach = view.findViewById(R.id.tvTimeUntilSmsReach)

        // The area-code field takes focus first, matching the order of the auto-advance above.
        edLoginPhoneDDD?.requestFocus()
    }

    fun onLogin(phoneDDD: String, phoneNumber: String, carrier: String) {
        // Only dashes are stripped from the number, for example "9999-1234" becomes "99991234";
        // the area code is sent as typed.
        val numberAuxWithoutDash = phoneNumber.replace("-", "")
        UIUtil.hideKeyboard(activity)
        AppEvents.onStartLoginSMS()
        // The service call runs on the IO dispatcher, and its result is handled back on Main.
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithSmsStart(phoneDDD, numberAuxWithoutDash, carrier)
            withContext(Dispatchers.Main) {
                // If the fragment has no context by the time the reply arrives, nothing below
                // runs, including hiding the progress dialog.
                context?.let {
                    if (data.response.success) {
                        UIUtil.hideProgressDialog()
                        showLoginActivationContainer()
                    }
                    else {
                        // The failure text comes from ResponseUtils, looked up for the login
                        // source.
                        val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), responseMessage) { }
                    }
                }
            }
        }
    }

    fun onLoginSMSValidate(phoneDDD: String, phoneNumber: String, carrier: String, pinCode: String) {
        val numberAuxWithoutDash = phoneNumber.replace("-", "")
        UIUtil.hideKeyboard(activity)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithSmsValidate(phoneDDD, numberAuxWithoutDash, pinCode, carrier)
            withContext(Dispatchers.Main) {
                context?.let {
                    // The dialog is hidden before branching, so it is gone before navigation or
                    // the error dialog.
                    UIUtil.hideProgressDialog()
                    if (data.response.success) {
                        // Analytics events are raised before leaving for the main activity.
                        AppEvents.onLogin("phone")
                        AppEvents.onCustomerDataChanged()

                        AppUtil.goToMainActivity(it)
                    }
                    else {
                        UIUtil.hideProgressDialog()
                        val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
                        UIUtil.showErrorDialog(it, Kite.string.get(R.string.dialog_title), responseMessage) { }
                    }
                }
            }
        }
    }

    private fun startCountDown() {
        // Both labels start at the full sixty seconds; only the second one counts down.
        tvFullTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)
        tvTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)
        tvFullTimeUntilSmsReach?.visibility = View.VISIBLE
        tvTimeUntilSmsReach?.visibility = View.VISIBLE
        // onTick receives the remaining time, so the first tick shows about 59_000 ms and the
        // labels step down once per second.
        countDownTimer = object : CountDownTimer(countDownInMilliseconds, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                tvTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(millisUntilFinished)
            }
            override fun onFinish() {
                tvTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(0L)
                tvTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(countDownInMilliseconds)
                // Reaching the end hides both labels, the same as pressing cancel.
                stopCountDown()
            }
        }.start()
    }

    private fun stopCountDown() {
        tvFullTimeUntilSmsReach?.visibility = View.GONE
        tvTimeUntilSmsReach?.visibility = View.GONE
        // The timer reference is kept after cancel; showLoginActivationContainer replaces it with
        // a new timer.
        countDownTimer?.cancel()
    }

    fun showLoginActivationContainer() {
        // Clears any code left from an earlier attempt before step two is shown.
        edActivationCode?.setText("")
        showContainerForStep1(false)
        showContainerForStep2(true)
        // The countdown starts only after step two is visible, since its labels sit in that screen
        // state.
        startCountDown()
    }

    /**
     * Name reported to analytics for this screen.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Home - Login - Mobile"
    }

    private fun showContainerForStep1(show: Boolean) {
        // The views are null until createAll binds them, so calls made earlier change nothing.
        if (containerForStep1 != null) {
            if (show) {
                containerForStep1?.visibility = View.VISIBLE
            }
            else {
                containerForStep1?.visibility = View.GONE
            }
        }
    }

    private fun showContainerForStep2(show: Boolean) {
        if (containerForStep2 != null) {
            if (show) {
                containerForStep2?.visibility = View.VISIBLE
            }
            else {
                containerForStep2?.visibility = View.GONE
            }
        }
    }

    /**
     * This layout must contain every id looked up in createAll.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_home_login_mobile
    }

}
