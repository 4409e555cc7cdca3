/*
 * Shows the signed-in customer's profile as a Compose screen and turns its taps into navigation,
 * logout and subscription flows. onCreateView collects the view model's state flows and passes
 * their values, together with click lambdas, to AccountProfileScreen. Option taps go through
 * onOptionClick, which branches on the item's action. Visibility and EventBus events call
 * viewModel.onFragmentVisible again, and a purchase-recovery event ends in a dialog. doLogout and
 * downloadAvatar do their slow work on Dispatchers.IO, and doLogout returns to Main for UI work.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventCustomerSubscriptionDataChanged
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.account.profile.composables.AccountProfileScreen
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.settings.views.SettingsActivity
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountProfileFragment : BackStackFragment() {

    /**
     * Created lazily with the shared viewModelFactory and scoped to this fragment, so it survives
     * configuration changes while the fragment stays on the back stack.
     */
    private val viewModel: AccountProfileViewModel by viewModels { viewModelFactory }

    /**
     * Only purchase-recovery events whose tag matches this value are handled in
     * onEventProcessIAPPurchasesFinished; events with other tags are ignored.
     */
    private var processIABPurchasesFinishedTag = "0"

    companion object {
        /**
         * Takes no arguments, so all screen state comes from the view model and the global helpers
         * rather than from a Bundle.
         */
        @JvmStatic
        fun newInstance(): AccountProfileFragment {
            return AccountProfileFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each collectAsState call subscribes the composition to one view model flow, so a change
        // to any of them recomposes AccountProfileScreen with the new value.
        return ComposeView(requireContext()).apply {
            setContent {
                AppCompatTheme {
                    val showBackButton = viewModel.showToolbarBackButton.collectAsState()
                    // Not collected state: it is read from EnvironmentHelper on each
                    // recomposition.
                    val isBrisaTiaKidsOrPequenosLeitores = EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()
                    val profilePictureUrl = viewModel.profilePictureUrl.collectAsState()
                    val nickname = viewModel.nickname.collectAsState()
                    val email = viewModel.email.collectAsState()
                    val subscriptionCaption = viewModel.subscriptionCaption.collectAsState()
                    val creditType = viewModel.creditType.collectAsState()
                    val creditRenewalDate = viewModel.creditRenewalDate.collectAsState()
                    val showSubscription = viewModel.showSubscription.collectAsState()
                    val showAssociateAccountButton = viewModel.showAssociateAccountButton.collectAsState()
                    val hasPlanChange = viewModel.hasPlanChange.collectAsState()

                    // Arguments are positional apart from onSettingsClick, so their order must
                    // match the AccountProfileScreen parameter list; the three trailing lambdas
                    // handle subscribe, associate account and option clicks.
                    AccountProfileScreen(
                        viewModel,
                        showBackButton.value,
                        { requireActivity().onBackPressedDispatcher.onBackPressed() },
                        onSettingsClick = { onSettingsClick() },
                        isBrisaTiaKidsOrPequenosLeitores,
                        hasToolbarLogo(),
                        profilePictureUrl.value,
                        nickname.value,
                        email.value,
                        subscriptionCaption.value,
                        creditType.value,
                        creditRenewalDate.value,
                        showSubscription.value,
                        showAssociateAccountButton.value,
                        hasPlanChange.value,
                        { subscribeClick() },
                        { associateAccountClick() },
                        { onOptionClick(it) }
                    )
                }
            }
        }
    }

    /**
     * A null item is ignored. Actions without a branch here fall into the empty else and do
     * nothing.
     */
    private fun onOptionClick(item: AccountOptionItem?) {

        item?.let {
            // Built once per tap and passed as the referring screen to the link-opening calls
            // below.
            val currentScreen = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())

            when (it.action) {

                AccountOptionItem.Action.LOGOUT -> {
                    // Logout runs only through the confirm callback; choosing no just closes the
                    // dialog.
                    UIUtil.showDoubleChoiceAlert(
                        activity,
                        Kite.string.get(R.string.dialog_logout_question),
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_yes_button),
                        Kite.string.get(R.string.dialog_no_button),
                        { doLogout() }
                    )
                }

                AccountOptionItem.Action.GO_TO_KIDS -> {
                    // The player is reset before switching to the kids activity.
                    PlayerUtil.reset()
                    AppUtil.goToKidsActivity(context)
                }

                AccountOptionItem.Action.GO_TO_TEST -> {
                    AppUtil.goToTestActivity(context)
                }

                AccountOptionItem.Action.TERMS_AND_CONDITIONS -> {
                    val urlForTermsOfUse = EnvironmentUtil.getUrlForTermsOfUse()
                    // An empty URL for this environment means the tap does nothing.
                    if (urlForTermsOfUse.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForTermsOfUse, currentScreen)
                    }
                }

                AccountOptionItem.Action.PRIVACY_POLICY -> {
                    val urlForPrivacyPolicy = EnvironmentUtil.getUrlForPrivacyPolicy()
                    if (urlForPrivacyPolicy.isNotEmpty()) {
                        AppLinkUtil.openInternalURL(context, urlForPrivacyPolicy, currentScreen)
                    }
                }

                AccountOptionItem.Action.FAQ -> {

                    // The !! throws if the marketplace has no FAQ URL, and an empty URL skips the
                    // FAQ screen.
                    val faqUrl = ApplicationCore.shared().marketplace.faqUrl!!
                    if (faqUrl.isNotEmpty()) {
                        AppUtil.gotoFAQ(
                            context,
                            faqUrl,
                            ReferenceAction(
                                "profile",
                                "perfil"
                            ),
                            ReferenceScreen("profile", getScreenNameForAnalytics())
                        )
                    }

                }

                AccountOptionItem.Action.CONTACT -> {
                    AppUtil.goToCustomerSupportActivity(context)
                }

                AccountOptionItem.Action.PURCHASE_HISTORY -> {
                    AppUtil.goToPurchaseHistoryActivity(context)
                }

                AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS -> {
                    // Opens the same SettingsActivity as onSettingsClick.
                    startActivity(android.content.Intent(activity, SettingsActivity::class.java))
                }

                AccountOptionItem.Action.MY_BENEFITS -> {

                    // Three outcomes: Premium+ customers who redeemed the add-on get a GET popup,
                    // other Premium+ customers get a POST popup to a different page, and everyone
                    // else is sent to the subscription flow with the "premium_plus" plan
                    // preselected.
                    if (CustomerHelper.hasPremiumPlus()) {

                        if (ApplicationCore.shared().customer.hasRedeemedAddonPlayhub) {

                            // Cliente Premium+ que converteu cupom
                            PopupWebSystemService.openURL(
                                context,
                                "https://www.subscriber-portal.example/app",
                                PopupWebMethodType.GET,
                                null,
                                ReferenceAction("profile", "perfil"),
                                ReferenceScreen("profile", "perfil"),
                                ReferenceAction("profile", "pricing-page"),
                                ReferenceScreen("profile", "perfil"),
                                null
                            )

                        } else {

                            PopupWebSystemService.openURL(
                                context,
                                "https://www.app-maker.example/ExternalBenefits",
                                PopupWebMethodType.POST,
                                null,
                                ReferenceAction("profile", "perfil"),
                                ReferenceScreen("profile", "perfil"),
                                ReferenceAction("profile", "pricing-page"),
                                ReferenceScreen("profile", "perfil"),
                                null
                            )

                        }

                    } else {
                        AppUtil.goToSubscription(
                            context,
                            null,
                            "premium_plus",
                            ReferenceAction("profile-cta", "pricing-page"),
                            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                        )
                    }
                }

                AccountOptionItem.Action.MY_DATA -> {
                    // The path is appended to the marketplace base URL as a plain string, with no
                    // separator handling.
                    val url = MarketplaceHelper.getMarketplaceUrl() + "/backend/viewMyData"
                    AppUtil.gotoMyData(
                        context,
                        url,
                        ReferenceAction("profile", "perfil"),
                        ReferenceScreen("profile", getScreenNameForAnalytics())
                    )
                }

                AccountOptionItem.Action.DIGITAL_LICENSE -> {
                    AppUtil.goToDigitalLicenseListActivity(context)
                }

                AccountOptionItem.Action.GO_TO_APP_BRISATIA -> {
                    // These four store-link branches differ only in the package id in the URL, and
                    // each opens outside the app.
                    AppLinkUtil.openExternalURL(
                        context,
                        "https://play.google.com/store/apps/details?id=br.com.brisatia.ubookapp",
                        currentScreen
                    )

                }

                AccountOptionItem.Action.GO_TO_APP_KIDS -> {
                    AppLinkUtil.openExternalURL(
                        context,
                        "https://play.google.com/store/apps/details?id=br.com.brisatia.ubookkids",
                        currentScreen
                    )
                }

                AccountOptionItem.Action.GO_TO_APP_MUSIC -> {
                    AppLinkUtil.openExternalURL(
                        context,
                        "https://play.google.com/store/apps/details?id=br.com.brisatia.ubookmusic",
                        currentScreen
                    )
                }

                AccountOptionItem.Action.GO_TO_APP_NEWS -> {
                    AppLinkUtil.openExternalURL(
                        context,
                        "https://play.google.com/store/apps/details?id=br.com.brisatia.ubooknews",
                        currentScreen
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * The progress dialog is shown on the calling thread before the coroutine starts, and it is
     * hidden on Main after both logout steps finish.
     */
    private fun doLogout() {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            // The remote logout finishes before the local session is cleared, because both calls
            // run in order in the same coroutine.
            CustomerSystemService.logout()
            AppUtil.doLocalLogout()
            // Hiding the dialog and starting the home activity touch the UI, so they switch back
            // to Main.
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                AppUtil.goToHomeActivity(context)
            }
        }
    }

    /**
     * The avatar is only fetched for logged-in customers with a non-empty facebookId; all other
     * customers keep the picture the view model already has.
     */
    private fun downloadAvatar() {

        // se estiver logado e foi logado via facebook, vai fazer o download
        if (CustomerHelper.isLogged() && !TextUtils.isEmpty(ApplicationCore.shared().customer.facebookId)) {

            // Skips the fetch when the fragment is detached.
            if (context != null) {

                launch(Dispatchers.IO) {
                    // Writing to profilePictureUrl updates the flow that onCreateView collects, so
                    // the new image shows without any other refresh.
                    FacebookUtils.getProfileImage({ url -> viewModel.profilePictureUrl.value = url })
                }
            }
        }
    }

    /**
     * Runs each time the fragment becomes visible: the base class first, then the view model's
     * refresh, then the avatar fetch.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
        downloadAvatar()
    }

    private fun subscribeClick() {
        // Unlike MY_BENEFITS, no plan is preselected here (the third argument is null).
        AppUtil.goToSubscription(
            context,
            null,
            null,
            ReferenceAction("profile-cta", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        )
    }

    private fun associateAccountClick() {
        startActivity(Intent(activity, AssociateAccountActivity::class.java))
    }

    private fun onSettingsClick() {
        startActivity(Intent(activity, SettingsActivity::class.java))
    }

    /**
     * Hides the player bar while this screen is shown.
     */
    override val hasPlayerBar: Boolean = false

    override fun getScreenNameForAnalytics(): String {
        return "Perfil"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "profile"
    }

    /**
     * Returning true asks the base class to reload data, which is handled through
     * onFragmentVisible here.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread, so the view model refresh can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCustomerSubscriptionDataChanged(event: EventCustomerSubscriptionDataChanged?) {
        if (event != null) {
            viewModel.onFragmentVisible()
        }
    }

    /**
     * POSTING delivers on whatever thread posted the event, so the handling is wrapped in the
     * fragment's launch.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(event: EventProcessIAPPurchasesFinished?) {
        if (event != null) {
            if (event.tagIsEqual(processIABPurchasesFinishedTag)) {
                launch {
                    UIUtil.hideProgressDialog()
                    var message =""
                    var goHome = false
                    // purchasesCount decides whether the app navigates after OK, while
                    // isAddedToOtherCustomer decides the message in both cases. For example, 3
                    // purchases not added elsewhere gives the "with purchases" text and goes to
                    // the main activity; 0 purchases added to another customer gives that
                    // customer's email in the text and stays here.
                    if(event.purchasesCount>0) {
                        goHome = true
                        message = if(event.isAddedToOtherCustomer) {
                            Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.email)
                        } else {
                            Kite.string.get(R.string.recovery_iab_purchases_with_purchases)
                        }
                    }
                    else {
                        message = if(event.isAddedToOtherCustomer) {
                            Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, event.email)
                        } else {
                            Kite.string.get(R.string.recovery_iab_purchases_without_purchases)
                        }
                    }
                    UIUtil.showSingleChoiceAlert(
                        activity,
                        message,
                        Kite.string.get(R.string.dialog_title),
                        Kite.string.get(R.string.dialog_ok_button)
                    ) {
                        // Navigation happens only after the user dismisses the dialog, and it goes
                        // to the main activity, not the home activity used by doLogout.
                        if(goHome) {
                            AppUtil.goToMainActivity(context)
                        }
                    }
                }
            }
        }
    }
}
