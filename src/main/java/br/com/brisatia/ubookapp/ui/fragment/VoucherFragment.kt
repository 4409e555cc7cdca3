/*
 * Lets a customer redeem a discount voucher for a subscription. createAll binds and themes the
 * views and wires the apply button, the terms checkbox and the terms and privacy links. A tap on
 * apply starts a chain: checkVoucher, then useVoucher, then updateUserData. Each step calls its
 * service on the IO dispatcher and handles the result on Main. One progress dialog stays up across
 * the whole chain and is hidden on the first failure or at the end, and voucherFromEditText
 * carries the code between the steps.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.CompoundButtonCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Voucher
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.VoucherSystemService
import com.brisatia.util.Logger

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VoucherFragment : BaseFragment() {

    private var voucherField: EditText? = null
    private var checkBox: CheckBox? = null
    /**
     * Mirrors the checkbox and changes only in the checkbox click listener; it starts false, so
     * apply is refused until the box has been tapped.
     */
    private var isChecked = false
    /**
     * Captured once when apply is tapped, so the check call and the use call send the same code
     * even if the field is edited while they run.
     */
    private var voucherFromEditText: String? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_voucher

    override fun getScreenNameForAnalytics(): String = "Assinatura - Voucher"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(Kite.string[R.string.title_fragment_plan_list])
        showToolbarBackButton(true)
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // These casts throw if the layout lacks the view; the apply listener later dereferences
        // voucherField with !! on that assumption.
        voucherField = view.findViewById<View>(R.id.voucherField) as EditText
        checkBox = view.findViewById<View>(R.id.checkBoxAcceptVoucher) as CheckBox
        val voucherHelperText = view.findViewById<TextView>(R.id.tvInsertYourDiscountCodeBelow)
        val termsText = view.findViewById<TextView>(R.id.terms_card_Voucher)
        val termsArrow = view.findViewById<TextView>(R.id.link_user_terms_voucher)
        val privacyArrow = view.findViewById<TextView>(R.id.link_privacy_policy_voucher)
        val applyButton = view.findViewById<View>(R.id.btConfirm) as Button

        // All colors below come from the app's current theme, so this screen follows whatever
        // theme is active when its views are created.
        applyButton.setTextColor(Kite.color[Application.instance.appData.currentTheme.buttonTextColor])
        ViewCompat.setBackgroundTintList(
            applyButton,
            ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.buttonBackgroundColor])
        )

        applyButton.setOnClickListener {
            // Without the terms checkbox ticked, no service call is made and only an error dialog
            // is shown.
            if (isChecked) {
                voucherFromEditText = voucherField!!.text.toString()
                // Only checkVoucher and useVoucher on failure, or updateUserData at the end, hide
                // this dialog, so every branch of the chain must reach one of them.
                UIUtil.showProgressDialog(context)
                UIUtil.hideKeyboard(activity)
                checkVoucher()
            } else {
                UIUtil.hideKeyboard(activity)
                UIUtil.showErrorDialog(
                    requireContext(),
                    Kite.string[R.string.dialog_title],
                    Kite.string[R.string.terms_agreement_required]
                )
            }
        }

        voucherField?.apply {
            setTextColor(Kite.color[Application.instance.appData.currentTheme.editTextTextColor])
            setHintTextColor(Kite.color[Application.instance.appData.currentTheme.editTextTextColor])
        }

        termsArrow?.apply {
            setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor])
            setOnClickListener { onTermsClick() }
        }

        privacyArrow?.apply {
            setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor])
            setOnClickListener { onPrivacyClick() }
        }

        voucherHelperText?.setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor])
        termsText?.setTextColor(Kite.color[Application.instance.appData.currentTheme.viewTextColor])

        checkBox?.let {
            CompoundButtonCompat.setButtonTintList(it,
                ColorStateList.valueOf(Kite.color[Application.instance.appData.currentTheme.checkboxColor]))
            // Each click copies the box's new state into isChecked; it reads through the property
            // rather than `it`, so it needs the property to be set.
            it.setOnClickListener { isChecked = checkBox!!.isChecked }
        }
    }

    /**
     * On success it passes the returned Voucher straight to useVoucher and leaves the dialog
     * showing; on failure it reports a subscription error, hides the dialog and shows the server
     * message.
     */
    private fun checkVoucher() {
        launch(Dispatchers.IO) {
            val voucherData = VoucherSystemService.check(voucherFromEditText)
            withContext(Dispatchers.Main) {
                if (voucherData.response.success) {
                    useVoucher(voucherData.voucher)
                } else {
                    val message: String = ResponseUtils.getResponseMessage(voucherData.response)
                    AppEvents.onSubscriptionError("voucher", "Voucher", "0", message)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title],
                        message)
                }
            }
        }
    }

    /**
     * Redeems the same code for the voucher's plan, using the customer id from the shared
     * ApplicationCore state.
     */
    private fun useVoucher(voucher: Voucher) {
        launch(Dispatchers.IO) {
            val voucherData = VoucherSystemService.use(
                voucherFromEditText,
                voucher.subscriptionPlanId,
                ApplicationCore.shared().customer.customerId)
            withContext(Dispatchers.Main) {
                if (voucherData.response.success) {
                    // Refreshes the shared customer, then reads its subscription for analytics.
                    val subscription = withContext(Dispatchers.IO) {
                        CustomerSystemService.getData()
                        ApplicationCore.shared().customer.subscription
                    }
                    // When no subscription is found, analytics are skipped, but the success
                    // handling and customer refresh below still run.
                    if (subscription != null) {
                        AppEvents.onSubscribe(subscription.planId.toString(),
                            subscription.planName,
                            subscription.price, subscription.planCurrency, subscription.id, null, null)

                        // The LTV multiplier only applies to these recurrences; all others report zero
                        val multiplier = when {
                            (subscription.recurrenceType == "monthly" && subscription.recurrence == 0) ||
                                    (subscription.recurrenceType == "period" &&
                                            (subscription.recurrence == 30 || subscription.recurrence == 31)) ->
                                FirebaseRemoteConfigUtil.getSubscribeLtvMultiplier()
                            else -> 0f
                        }
                        // The reported value is price times multiplier: a monthly plan with
                        // recurrence 0, a price of 19.90 and a remote multiplier of 12 reports
                        // 238.80, while any other recurrence reports 0.
                        AppEvents.onSubscribeLTV12(subscription.planId.toString(),
                            subscription.planName,
                            subscription.price * multiplier, subscription.planCurrency, subscription.id, null, null)
                    }

                    AppUtil.onSubscriptionSuccess()

                    // This fetches the customer data a second time, after the fetch done above for
                    // analytics, and then closes the screen.
                    updateUserData()
                } else {
                    val message: String = ResponseUtils.getResponseMessage(voucherData.response)
                    AppEvents.onSubscriptionError("voucher", "Voucher", "0", message)
                    UIUtil.hideProgressDialog()
                    UIUtil.showErrorDialog(requireContext(), Kite.string[R.string.dialog_title], message)
                }
            }
        }
    }

    /**
     * Whether the fetch succeeds or fails, it hides the progress dialog and finishes the activity;
     * a failure is only logged.
     */
    private fun updateUserData() {
        launch(context = Dispatchers.IO) {
            val updateCustomerData = CustomerSystemService.getData()
            withContext(context = Dispatchers.Main) {
                UIUtil.hideProgressDialog()

                if (updateCustomerData.response.success) {
                    activity?.finish()
                } else {
                    Logger.d(
                        "[VoucherFragment : updateUserData] Error ao obter usuário do serviço")
                    activity?.finish()
                }
            }
        }
    }

    private fun onTermsClick() {
        // The link is the marketplace base URL plus a fixed terms path, and it opens in the app's
        // web view screen.
        val url = String.format(Locale.getDefault(),
            "%s/termosDeUso/?target=app",
            MarketplaceHelper.getMarketplaceUrl())
        AppUtil.goToWebViewActivity(context, Kite.string[R.string.title_activity_terms_of_use], url)
    }

    private fun onPrivacyClick() {
        // Built in the same way as the terms link, with the privacy path instead.
        val url = String.format(Locale.getDefault(),
            "%s/privacidade/?target=app",
            MarketplaceHelper.getMarketplaceUrl())
        AppUtil.goToWebViewActivity(context, Kite.string[R.string.title_activity_privacy_policy], url)
    }

    override fun onBackPressed(): Boolean {
        // The fragment's back handling is delegated entirely to UIUtil.dismissCheckingParent, and
        // its result is returned as this fragment's answer.
        return UIUtil.dismissCheckingParent(this)
    }

    companion object {
        /**
         * Takes no arguments, so the screen starts with an empty code and the checkbox unticked.
         */
        fun newInstance(): VoucherFragment {
            return VoucherFragment()
        }
    }
}
