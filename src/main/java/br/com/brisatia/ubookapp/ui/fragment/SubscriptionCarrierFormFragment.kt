/*
 * Runs a two-step subscription form for paying through a mobile carrier, with the carrier passed
 * in through the fragment arguments. createAll wires and themes the views and shows step 1, where
 * the user enters an area code and phone number. startMobileSubscription validates those fields
 * and calls the start service on the IO dispatcher. On success it stores the returned request id
 * in sri and switches to step 2, which shows a 60-second countdown and asks for the SMS code and
 * acceptance of the terms. activateMobileSubscription sends sri together with the phone values
 * saved at step 1, so a start must succeed before activation can work.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import coil.Coil
import coil.request.ImageRequest
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.CarrierListByCountryItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.SubscriptionSystemService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SubscriptionCarrierFormFragment : BaseFragment() {

    private var tvCarrierPrice: TextView? = null
    private var tvCarrierPeriod: TextView? = null
    private var ivCarrierLogo: ImageView? = null
    private var edPhoneDDD: EditText? = null
    private var edActivationCode: EditText? = null
    private var edPhoneNumber: EditText? = null
    private var tvTermsText: TextView? = null
    private var ckAcceptTerms: CheckBox? = null
    private var tvPrivacyPolicy: TextView? = null
    private var tvTerms: TextView? = null
    private var btActivateMobileSubscription: Button? = null
    private var btCancelMobileSubscription: Button? = null
    private var tvTimeUntilSmsReach: TextView? = null
    private var btStartSubscription: Button? = null
    private var containerForStep1: View? = null
    private var containerForStep2: View? = null

    /**
     * Set through setListener and notified only after a successful activation, once the user
     * dismisses the success alert; a null listener is skipped.
     */
    private var listener: SubscriptionCarrierFragmentListener? = null
    /**
     * Written by startMobileSubscription and read again by activateMobileSubscription, so step 2
     * sends the same area code and number that started the request.
     */
    private var phoneDDD: String? = null
    private var phoneNumber: String? = null
    private var activationCode: String? = null
    private var acceptTerms: String? = null
    /**
     * Subscription request id returned by the start call. It stays 0 until a start succeeds, and
     * activation sends it back to the service.
     */
    private var sri: Long = 0

    /**
     * createAll and startMobileSubscription dereference this with !!, so the fragment needs a
     * non-null carrier in its arguments.
     */
    private var carrier: CarrierListByCountryItem? = null

    /**
     * 60000 ms, which is 60 seconds. It is both the countdown length and the text restored to the
     * timer label when the countdown finishes.
     */
    private val countDownInMilliseconds: Long = 60000
    private var countDownTimer: CountDownTimer? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_subscription_carrier_form

    /**
     * Reads the carrier that newInstance stored under ARG_CARRIER.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        carrier = arguments.getParcelable(ARG_CARRIER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.subscription))
        showToolbarBackButton(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun createAll(view: View) {
        super.createAll(view)

        containerForStep1 = view.findViewById(R.id.containerForStep1)
        containerForStep2 = view.findViewById(R.id.containerForStep2)
        // The form always opens on step 1; step 2 stays hidden until a start request succeeds.
        showContainerForStep1(true)
        showContainerForStep2(false)

        ivCarrierLogo = view.findViewById<View>(R.id.ivCarrierLogo) as ImageView
        if (ivCarrierLogo != null) {
            ivCarrierLogo!!.contentDescription = carrier!!.name
        }

        // Loads the carrier image asynchronously into the logo view, showing the placeholder
        // drawable while loading and also when the load fails.
        if (ivCarrierLogo != null) {
            val imageUrl = carrier!!.imageUrl
            val context = ivCarrierLogo!!.context
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(ivCarrierLogo!!.context)
                .data(imageUrl)
                .target(ivCarrierLogo!!)
                .placeholder(R.drawable.ic_product_placeholder)
                .error(R.drawable.ic_product_placeholder)
                .build()
            imageLoader.enqueue(request)
        }

        tvCarrierPrice = view.findViewById<View>(R.id.tvCarrierPrice) as TextView
        if (tvCarrierPrice != null) {
            tvCarrierPrice!!.text = carrier!!.price
            tvCarrierPrice!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }

        tvCarrierPeriod = view.findViewById<View>(R.id.tvCarrierPeriod) as TextView
        if (tvCarrierPeriod != null) {
            tvCarrierPeriod!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }

        edPhoneDDD = view.findViewById<View>(R.id.edPhoneDDD) as EditText
        if (edPhoneDDD != null) {
            UIUtil.setCursorDrawableColor(
                edPhoneDDD!!,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColor)
            )
            edPhoneDDD!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            edPhoneDDD!!.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))

            // Jump to the phone number once the two-digit area code is typed
            edPhoneDDD!!.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                if (TextUtils.isEmpty(edPhoneDDD!!.text)) {
                } else if (edPhoneDDD!!.text.length == 2) {
                    edPhoneNumber?.requestFocus()
                }
                false
            })
        }

        edPhoneNumber = view.findViewById<View>(R.id.edPhoneNumber) as EditText
        if (edPhoneNumber != null) {
            UIUtil.setCursorDrawableColor(
                edPhoneNumber!!,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColor)
            )
            edPhoneNumber!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            edPhoneNumber!!.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            // && binds tighter than ||, so this fires for a non-null Enter key event or for the
            // IME Done action. Returning true consumes the action so the keyboard does not handle
            // it again.
            edPhoneNumber!!.setOnEditorActionListener { v, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    startMobileSubscription()
                    return@setOnEditorActionListener true
                }
                false
            }
        }

        btStartSubscription = view.findViewById<View>(R.id.btStartSubscription) as Button
        if (btStartSubscription != null) {
            btStartSubscription!!.setOnClickListener { startMobileSubscription() }
        }

        btActivateMobileSubscription =
            view.findViewById<View>(R.id.btActivateMobileSubscription) as Button
        if (btActivateMobileSubscription != null) {
            btActivateMobileSubscription!!.setOnClickListener { activateMobileSubscription() }
        }

        btCancelMobileSubscription =
            view.findViewById<View>(R.id.btCancelMobileSubscription) as Button
        if (btCancelMobileSubscription != null) {
            // Going back stops the timer and hides the countdown label before showing step 1
            // again. sri and the saved phone values are kept until the next start overwrites them.
            btCancelMobileSubscription!!.setOnClickListener {
                stopCountDown()
                showContainerForStep2(false)
                showContainerForStep1(true)
            }
        }

        edActivationCode = view.findViewById<View>(R.id.edActivationCode) as EditText
        if (edActivationCode != null) {
            UIUtil.setCursorDrawableColor(
                edActivationCode!!,
                Kite.color.get(Application.instance.appData.currentTheme.cursorColor)
            )
            edActivationCode!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            edActivationCode!!.setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor))
            // Same Enter/Done handling as the phone field, but it submits step 2.
            edActivationCode!!.setOnEditorActionListener { v, actionId, event ->
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    activateMobileSubscription()
                    return@setOnEditorActionListener true
                }
                false
            }
        }
        tvTimeUntilSmsReach = view.findViewById<View>(R.id.tvTimeUntilSmsReach) as TextView
        if (tvTimeUntilSmsReach != null) {
            tvTimeUntilSmsReach!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        tvTermsText = view.findViewById<View>(R.id.tvTermsText) as TextView
        if (tvTermsText != null) {
            // Tapping the terms sentence toggles the checkbox. ckAcceptTerms is assigned a few
            // lines below, and it is already set by the time a click can happen.
            tvTermsText!!.setOnClickListener {
                ckAcceptTerms?.isChecked = !(ckAcceptTerms!!.isChecked)
            }
            tvTermsText!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        ckAcceptTerms = view.findViewById<View>(R.id.ckAcceptTerms) as CheckBox
        if (ckAcceptTerms != null) {
            CompoundButtonCompat.setButtonTintList(
                ckAcceptTerms!!,
                ColorStateList.valueOf(Kite.color.get(Application.instance.appData.currentTheme.checkboxColor))
            )
        }
        tvTerms = view.findViewById<View>(R.id.tvTerms) as TextView
        if (tvTerms != null) {
            tvTerms!!.setOnClickListener { onTermsClick() }
            tvTerms!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        tvPrivacyPolicy = view.findViewById<View>(R.id.tvPrivacyPolicy) as TextView
        if (tvPrivacyPolicy != null) {
            tvPrivacyPolicy!!.setOnClickListener { onPrivacyClick() }
            tvPrivacyPolicy!!.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        }
        (view.findViewById<View>(R.id.tvPhoneTitle) as TextView)
            .setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        (view.findViewById<View>(R.id.tvActivationCodeTitle) as TextView)
            .setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        // Gives initial focus to the area code, the first field of step 1.
        if (edPhoneDDD != null) {
            edPhoneDDD!!.requestFocus()
        }
    }

    /**
     * Handles the step 1 submit. It validates the fields on the main thread, calls the start
     * service off it, and moves to step 2 only on a successful response.
     */
    private fun startMobileSubscription() {
        UIUtil.hideKeyboard(activity)

        AppEvents.onStartSubscription("Carrier", "carrier")

        phoneDDD = edPhoneDDD?.text.toString()
        phoneNumber = edPhoneNumber?.text.toString()
        // Dashes are removed before validation, so "9876-5432" becomes "98765432", which has 8
        // characters and passes the length check.
        phoneNumber = phoneNumber?.replace("-", "")

        // Validate phone
        var formatError = false
        // Only the first failing rule is reported. An area code shorter than 2 characters is
        // checked before a number shorter than 8, and focus moves to the field that failed.
        if (TextUtils.isEmpty(phoneDDD) || phoneDDD!!.length < 2) {
            UIUtil.showErrorDialog(
                requireContext(),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.erro_ddd)
            ) {
            }
            edPhoneDDD?.requestFocus()
            formatError = true
        } else if (TextUtils.isEmpty(phoneNumber) || phoneNumber!!.length < 8) {
            UIUtil.showErrorDialog(
                requireContext(),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.erro_phone)
            ) { // Callback
            }
            edPhoneNumber?.requestFocus()
            formatError = true
        }
        if (!formatError) {
            UIUtil.showProgressDialog(
                activity,
                Kite.string.get(R.string.dialog_progress_processing)
            )

            // The network call runs on Dispatchers.IO, and the result is handled on
            // Dispatchers.Main because it touches dialogs and views.
            launch(Dispatchers.IO) {
                val data = SubscriptionSystemService
                    .mobileSubscriptionStart(phoneDDD, phoneNumber, "", carrier!!.carrierId.toString())

                withContext(Dispatchers.Main) {
                    if (data.response.success) {
                        UIUtil.hideProgressDialog()

                        val mobileSubscriptionResponse = data.mobileSubscriptionResponse
                        // The request id is saved here; activateMobileSubscription needs it to
                        // complete this same request.
                        sri = mobileSubscriptionResponse.subscriptionRequestId
                        showMobileSubscriptionActivationContainer()
                    } else {
                        // On failure, the message shown comes from the response through
                        // ResponseUtils, and the form stays on step 1.
                        val errorMessage = ResponseUtils.getResponseMessage(data.response)
                        UIUtil.hideProgressDialog()
                        UIUtil.showErrorDialog(
                            requireContext(),
                            Kite.string.get(R.string.dialog_title),
                            errorMessage
                        ) { // Callback
                        }
                    }
                }
            }
        }
    }

    /**
     * The visibility change is wrapped in the fragment's launch, and it is a no-op while the
     * container view is null.
     */
    fun showContainerForStep1(show: Boolean) {
        launch {
            if (containerForStep1 != null) {
                containerForStep1!!.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    fun showContainerForStep2(show: Boolean) {
        launch {
            if (containerForStep2 != null) {
                containerForStep2!!.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Clears the previous code and unchecks the terms each time step 2 opens, so an earlier entry
     * or acceptance never carries over to a new request.
     */
    fun showMobileSubscriptionActivationContainer() {
        edActivationCode?.setText("")
        ckAcceptTerms?.isChecked = false
        showContainerForStep1(false)
        showContainerForStep2(true)
        startCountDown()
    }

    /**
     * Shows the full 60-second value first, then ticks every 1000 ms and renders the remaining
     * milliseconds as a clock. When it finishes, it restores the full value and calls
     * stopCountDown, which hides the label.
     */
    fun startCountDown() {
        launch {
            tvTimeUntilSmsReach?.text = Utils.toClockTimestampInSecondsFormat(
                countDownInMilliseconds
            )
            tvTimeUntilSmsReach?.visibility = View.VISIBLE
            countDownTimer = object : CountDownTimer(countDownInMilliseconds, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    tvTimeUntilSmsReach!!.text = Utils.toClockTimestampInSecondsFormat(
                        millisUntilFinished
                    )
                }

                override fun onFinish() {
                    tvTimeUntilSmsReach!!.text = Utils.toClockTimestampInSecondsFormat(
                        countDownInMilliseconds
                    )
                    stopCountDown()
                }
            }.start()
        }
    }

    fun stopCountDown() {
        // This also works when no timer was ever started, because cancel is only called on an
        // existing timer.
        tvTimeUntilSmsReach?.visibility = View.GONE
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * Handles the step 2 submit. The terms must be checked and the code must be non-empty; either
     * failure shows a dialog and returns before any progress dialog or service call.
     */
    private fun activateMobileSubscription() {
        UIUtil.hideKeyboard(activity)

        if (!ckAcceptTerms!!.isChecked) {
            UIUtil.showErrorDialog(
                requireContext(),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.terms_agreement_required)
            ) {  }
            return
        }

        val activationCode = edActivationCode!!.text.toString()
        if (TextUtils.isEmpty(activationCode)) {
            val message = Kite.string.get(R.string.error_code_sms)
            UIUtil.showErrorDialog(
                requireContext(),
                Kite.string.get(R.string.dialog_title),
                message
            ) {  }
            return
        }

        UIUtil.showProgressDialog(
            activity,
            Kite.string.get(R.string.dialog_progress_processing)
        )

        // The entered code is saved in the field, which the IO block below reads through
        // this@SubscriptionCarrierFormFragment.
        this.activationCode = edActivationCode?.text.toString()
        acceptTerms = "1"
        launch(Dispatchers.IO) {
            // Besides sri and the saved phone values, the request carries the push notification
            // token and the customer token; both boolean flags are passed as true.
            val token = SharedDataHelper.getPushNotificationToken()
            val data = SubscriptionSystemService
                .mobileSubscriptionActivate(
                    sri,
                    phoneDDD,
                    phoneNumber,
                    this@SubscriptionCarrierFormFragment.activationCode,
                    true,
                    token,
                    true,
                    CustomerHelper.getToken()
                )

            withContext(Dispatchers.Main) {
                if (data.response.success) {
                    // The subscribe event and AppUtil.onSubscriptionSuccess run before the alert,
                    // so they happen even if the user never dismisses it.
                    AppEvents.onSubscribe("Carrier", "carrier", null, null, null, null, null)
                    AppUtil.onSubscriptionSuccess()

                    UIUtil.hideProgressDialog()
                    // A customer subscription id greater than 0 shows the immediate success
                    // message. Otherwise the async variant is shown, and both alerts notify the
                    // listener when OK is pressed.
                    if (ApplicationCore.shared().customer.subscription.id > 0) {
                        UIUtil.showSingleChoiceAlert(
                            activity,
                            Kite.string.get(R.string.dialog_message_subscribtion_success),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button)
                        ) {
                            if (listener != null) {
                                listener!!.onSubscriptionSuccess()
                            }
                        }
                    } else {
                        UIUtil.showSingleChoiceAlert(
                            activity,
                            Kite.string
                                .get(R.string.dialog_message_subscribtion_success_async),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button)
                        ) {
                            listener?.onSubscriptionSuccess()
                        }
                    }
                } else {
                    // Backend failures are logged as a subscription error with a fixed reason, and
                    // the service's message is shown to the user. The form stays on step 2, so the
                    // user can retry.
                    AppEvents.onSubscriptionError(
                        "Carrier",
                        "carrier",
                        null,
                        "Backend error"
                    )
                    UIUtil.hideProgressDialog()
                    val errorMessage = ResponseUtils.getResponseMessage(data.response)
                    UIUtil.showErrorDialog(
                        requireContext(),
                        Kite.string.get(R.string.dialog_title),
                        errorMessage
                    ) { }
                }
            }
        }
    }

    private fun onTermsClick() {
        // Builds the terms page address from the marketplace base URL: a base B gives
        // "B/termosDeUso/?target=app". The page opens in the app's web view activity.
        val url = String.format(
            Locale.getDefault(),
            "%s/termosDeUso/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil
            .goToWebViewActivity(
                context,
                Kite.string.get(R.string.title_activity_terms_of_use),
                url
            )
    }

    private fun onPrivacyClick() {
        // Same pattern as onTermsClick, using the privacy path: a base B gives
        // "B/privacidade/?target=app".
        val url = String.format(
            Locale.getDefault(),
            "%s/privacidade/?target=app",
            MarketplaceHelper.getMarketplaceUrl()
        )
        AppUtil.goToWebViewActivity(
            context,
            Kite.string.get(R.string.title_activity_privacy_policy),
            url
        )
    }

    /**
     * The caller registers here to learn when activation succeeded. Passing null stops the
     * notifications.
     */
    fun setListener(listener: SubscriptionCarrierFragmentListener?) {
        this.listener = listener
    }

    /**
     * Single callback raised after the success alert is dismissed, whichever success message was
     * shown.
     */
    interface SubscriptionCarrierFragmentListener {
        fun onSubscriptionSuccess()
    }

    /**
     * Fixed screen name reported for analytics.
     */
    override fun getScreenNameForAnalytics(): String {
        return "Assinatura - Operadora - Final"
    }

    companion object {

        /**
         * Bundle key shared by newInstance and onGetArguments.
         */
        private const val ARG_CARRIER = "carrier"

        @JvmStatic
        fun newInstance(carrier: CarrierListByCountryItem?): SubscriptionCarrierFormFragment {
            val fragment = SubscriptionCarrierFormFragment()
            val args = Bundle()
            args.putParcelable(ARG_CARRIER, carrier)
            fragment.arguments = args
            return fragment
        }
    }
}
