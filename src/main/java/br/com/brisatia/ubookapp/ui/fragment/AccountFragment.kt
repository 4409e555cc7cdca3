/*
 * Shows the signed-in customer's account screen: nickname, subscription caption, email, a Facebook
 * avatar, a subscribe button and a list of account actions chosen from marketplace flags and the
 * customer's state. The data is read live from the shared ApplicationCore customer and marketplace
 * each time setupAll runs. setupAll runs after the views are found, whenever new data is
 * requested, after a successful customer fetch, and on customer-reload events. Option rows are
 * rebuilt in place in one list that the adapter and the click listener both use. A random tag ties
 * each purchase-recovery request to its finished event.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.AccountOptionsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventCustomerDataReloaded
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.settings.views.SettingsActivity
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.FacebookUtils
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.systemservice.CustomerSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen hooks (layout, analytics name, event bus, data loading) come from overriding
 * BackStackFragment; the UI itself is driven through setupAll.
 */
class AccountFragment : BackStackFragment() {
    /*
     ***********************************************************************************************
     * Properties
     ***********************************************************************************************
     */
    // Views
    private var tvNickname: TextView? = null
    private var tvSubscriptionCaption: TextView? = null
    private var tvEmail: TextView? = null
    private var btSubscribe: Button? = null
    /**
     * Found lazily in setupListViewOptions rather than in createAll; setupListViewOptionsItems
     * does nothing while this is still null.
     */
    private var rvOptions: RecyclerView? = null
    private var btSettings: ImageButton? = null
    // List adapters
    var accountOptionsAdapter: AccountOptionsAdapter? = null
    /**
     * Created once and then cleared and refilled in place; the same object is handed to the
     * adapter and indexed by the click listener, so row positions and list indexes match only as
     * long as it is never reassigned.
     */
    var rvOptionsItems: ArrayList<AccountOptionItem>? = null
    private var associateAccountButton: Button? = null

    // Other
    var processIABPurchasesFinishedTag = "0"

    /*
     ***********************************************************************************************
     * inheritance
     ***********************************************************************************************
     */
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_account
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.title_account)
        setupListViewOptions()
        showCompanyLogoOnToolbar()
        // The back button appears only for marketplaces with radio content; otherwise this screen
        // has no back arrow.
        if (ApplicationCore.shared().marketplace.hasRadioContent) {
            showToolbarBackButton(true)
        }
    }

    /**
     * Views are looked up and coloured from the current theme before setupAll, because the setup
     * methods only use safe calls and would silently skip unset views.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        // Find views
        tvNickname = view.findViewById(R.id.nickname)
        tvSubscriptionCaption = view.findViewById(R.id.subscriptionCaption)
        tvEmail = view.findViewById(R.id.tvAccountEmail)
        btSubscribe = view.findViewById(R.id.btSubscribe)
        btSettings = view.findViewById(R.id.btSettings)

        // Set colors
        tvNickname?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
        tvEmail?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))

        // The background tint goes through ViewCompat so the theme's button colour also applies on
        // older platform versions.
        btSubscribe?.apply {
            setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
            ViewCompat.setBackgroundTintList(
                this,
                ColorStateList.valueOf(
                    Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor)
                )
            )
        }

        // Update all components
        setupAll()
    }

    override fun getScreenNameForAnalytics(): String {
        // This literal is the name reported to analytics for the screen; changing it splits the
        // screen's history under a new name.
        return "Perfil"
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }


    /*
     ***********************************************************************************************
     * functions
     ***********************************************************************************************
     */
    /**
     * Exibe informação de usuário na tela de conta
     */
    private fun showUserInfo() {
        // The values are read from the shared customer on every call, so each refresh reflects
        // whatever the latest fetch stored.
        tvNickname?.text = ApplicationCore.shared().customer.nickname
        tvSubscriptionCaption?.text = CustomerUtil.realSubscriptionCaption
        tvEmail?.text = ApplicationCore.shared().customer.email
    }

    /**
     * Configura o bóto de assinatura
     */
    private fun setupSubscriptionButton() {
        // Runs from coroutines and event handlers that can finish after the view is gone; without
        // a view there is nothing to update.
        if (view == null) {
            return
        }

        val customer = ApplicationCore.shared().customer
        val hasPlanChange = customer.hasPlanChange
        // Branch order matters: a pending plan change is checked before the active check returns
        // false, so only an active, unexpired, uncanceled subscription without one hides the
        // button. Every other case shows it.
        val showButton =
            when {
                !CustomerHelper.subscriptionActive() -> true
                CustomerHelper.subscriptionExpired() -> true
                CustomerHelper.subscriptionCanceled() -> true
                hasPlanChange -> true
                CustomerHelper.subscriptionActive() -> false
                else -> true
            }
        // Marketplace support for in-app subscriptions gates the button on top of the customer
        // check. Example: an expired subscription makes showButton true, but with
        // hasIabSubscription false the result is false and the button is GONE.
        val showButtonFinal = showButton && ApplicationCore.shared().marketplace.hasIabSubscription

        btSubscribe?.apply {
            if (showButtonFinal) {
                visibility = View.VISIBLE
                // A pending plan change switches the label to the change-plan text; the click
                // target stays the same.
                if (hasPlanChange) {
                    setText(R.string.account_logged_in_subscribe_button_change_plan)
                } else {
                    setText(R.string.account_logged_in_subscribe_button)
                }
            } else {
                visibility = View.GONE
            }
            // The listener is set even while the button is hidden and always opens the
            // subscription flow without referral action or screen.
            setOnClickListener {
                AppUtil.goToSubscription(this@AccountFragment.context, refAction = null, refScreen = null)
            }
        }
    }

    /**
     * Configura a lista de opções
     */
    private fun setupListViewOptions() {
        if (view == null) {
            return
        }

        // A new layout manager is built on every call, and setupAll calls this on each refresh, so
        // the list's layout manager is replaced each time.
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL

        // Configura lista de opções
        rvOptions = view?.findViewById<View>(R.id.rvOptions) as RecyclerView
        rvOptions?.apply {
            this.layoutManager = layoutManager
            itemAnimator = DefaultItemAnimator()
            // A zero change duration removes the DefaultItemAnimator cross-fade when a row's
            // content changes.
            itemAnimator?.changeDuration = 0
            // With nested scrolling off, the list does not take part in nested scrolling with an
            // enclosing scrolling parent.
            isNestedScrollingEnabled = false
            // On the first call the adapter is still null; setupListViewOptionsItems creates it
            // and attaches it again.
            adapter = accountOptionsAdapter
        }

        setupListViewOptionsItems()
    }

    /**
     * Download do avatar do facebook
     */
    private fun downloadAvatar() {
        // The image is only touched once a view exists, since it is looked up with requireView.
        if (view == null) {
            return
        }

        val hasFacebookId: Boolean
        val profilePictureUrl: String?
        val facebookId: String?
        val accessibilityFormat = Kite.string.get(R.string.accessibility_account_fragment_profile_picture)
        val customer = ApplicationCore.shared().customer

        val ivProfile = requireView().findViewById<ImageView>(R.id.ivProfile)
        // The accessibility label is set from the customer's name even when nobody is logged in;
        // in that case the image itself is left unchanged.
        ivProfile.contentDescription = String.format(accessibilityFormat, customer.name)

        if (CustomerHelper.isLogged()) {
            val customer = ApplicationCore.shared().customer

            facebookId = customer.facebookId
            hasFacebookId = !TextUtils.isEmpty(facebookId)
            // Customers without a Facebook id get the static placeholder and no network request.
            if (!hasFacebookId) {
                ivProfile.setImageDrawable(Kite.drawable.get(R.drawable.profile_placeholder))
                return
            }
            // The context check comes after the placeholder branch, so a detached fragment with a
            // Facebook id keeps whatever image was shown before.
            if (context == null) {
                return
            }

            profilePictureUrl = FacebookUtils.getProfilePictureUrl(facebookId)

            // Coil loads asynchronously into the ImageView and shows the placeholder until the
            // Facebook picture arrives.
            val loader = Coil.imageLoader(ivProfile.context)
            val request = ImageRequest.Builder(ivProfile.context)
                .data(profilePictureUrl)
                .target(ivProfile)
                .apply {
                    placeholder(R.drawable.profile_placeholder)
                }
                .build()
            loader.enqueue(request)

        }
    }

    /**
     * Configura os itens de menu
     */
    private fun setupListViewOptionsItems() {
        // Rows cannot be shown until setupListViewOptions has found the RecyclerView.
        if (rvOptions == null) {
            return
        }

        if (rvOptionsItems == null) {
            rvOptionsItems = ArrayList()
        }

        // The adapter and its listener are made only once per fragment instance; later calls only
        // refill rvOptionsItems and notify.
        if (accountOptionsAdapter == null) {
            accountOptionsAdapter = AccountOptionsAdapter(
                requireActivity(),
                rvOptionsItems!!
            )
            accountOptionsAdapter?.setListener(object : AccountOptionsAdapter.AccountOptionsListener {
                override fun onItemClick(view: View, position: Int) {
                    if (accountOptionsAdapter == null) {
                        return
                    }

                    // The clicked position indexes the shared list directly, so the rows must come
                    // from this same list in the same order.
                    val item = rvOptionsItems!![position]

                    // Logout goes through a yes/no dialog; "no" does nothing and "yes" runs
                    // doLogout.
                    if (item.action == AccountOptionItem.Action.LOGOUT) {
                        UIUtil.showDoubleChoiceAlert(
                            activity,
                            Kite.string.get(R.string.dialog_logout_question),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_yes_button),
                            Kite.string.get(R.string.dialog_no_button),
                            { this@AccountFragment.doLogout() },
                            {}
                        )
                    } else if (item.action == AccountOptionItem.Action.SUBSCRITION_DETAILS) {
                        // Opens the marketplace's subscription-details page in the popup web view
                        // with a POST and every optional argument null.
                        PopupWebSystemService.openURL(
                            context,
                            "${MarketplaceHelper.getMarketplaceUrl()}/backend/viewSubscriptionDetails",
                            PopupWebMethodType.POST,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    } else if (item.action == AccountOptionItem.Action.USE_VOUCHER) {
                        val intent = Intent(activity, VoucherActivity::class.java)
                        startActivity(intent)
                    } else if (item.action == AccountOptionItem.Action.RECOVER_IAB_PURCHASES) {
                        // The progress dialog stays up until onEventProcessIAPPurchasesFinished
                        // receives an event with the tag generated on the next line.
                        showProgressDialogRecoverIABPurchases()
                        processIABPurchasesFinishedTag = UIUtil.randomString(8)
                        AppUtil.startProcessIABPurchasesBackgroundService(
                            activity,
                            processIABPurchasesFinishedTag,
                            true
                        )
                    } else if (item.action == AccountOptionItem.Action.MANAGE_GOOGLE_SUBSCRIPTIONS) {
                        try {
                            val packageName = requireActivity().packageName
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (error: Exception) {
                        }

                    } else if (item.action == AccountOptionItem.Action.GO_TO_KIDS) {
                        // The player is reset before switching to the kids activity.
                        PlayerUtil.reset()
                        AppUtil.goToKidsActivity(context)
                    } else if (item.action == AccountOptionItem.Action.GO_TO_TEST) {
                        AppUtil.goToTestActivity(context)
                    } else if (item.action == AccountOptionItem.Action.FAQ) {
                        val faqUrl = ApplicationCore.shared().marketplace.faqUrl
                        // The same non-empty check decides whether the FAQ row is added at all, so
                        // an empty URL means no row and no click.
                        if (faqUrl.isNotEmpty()) {
                            AppUtil.gotoFAQ(context, faqUrl, null, null)
                        }
                    } else if (item.action == AccountOptionItem.Action.PURCHASE_HISTORY) {
                        AppUtil.goToPurchaseHistoryActivity(context)
                    } else if (item.action == AccountOptionItem.Action.CANCEL_SUBSCRIPTION) {
                        PopupWebSystemService.openURL(
                            context,
                            "${MarketplaceHelper.getMarketplaceUrl()}/backend/viewCancelSubscription",
                            PopupWebMethodType.POST,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    }
                }
            })
        }
        // Reassigned on every call so the adapter is attached even when it was created after
        // setupListViewOptions ran.
        rvOptions?.adapter = accountOptionsAdapter

        // Rows are rebuilt from scratch; the order of the adds below is the display order.
        // Example: a marketplace with in-app subscriptions only and a customer with no licenses or
        // subscription gets recover purchases, manage store subscriptions, FAQ when its URL is
        // set, and logout.
        rvOptionsItems?.clear()

        if (ApplicationCore.shared().marketplace.hasKidsMode) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.GO_TO_KIDS,
                    Kite.string.get(R.string.account_option_go_to_kids),
                    R.drawable.ic_account_option_go_to_kids
                )
            )
        }

        val customer = ApplicationCore.shared().customer
        // Opção de histórico de compras
        if (customer.hasLicenses) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PURCHASE_HISTORY,
                    Kite.string.get(R.string.account_option_purchase_history),
                    R.drawable.ic_account_option_purchase_history
                )
            )
        }

        // Opção de detalhes da assinatura
        if (CustomerHelper.subscriptionActive()) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.SUBSCRITION_DETAILS,
                    Kite.string.get(R.string.account_option_user_subscription_details),
                    R.drawable.ic_account_option_subscription_details
                )
            )
        }

        // Opção de recuperar compras do google (IAB)
        if (ApplicationCore.shared().marketplace.hasIabSubscription) {
            // hasIabSubscription adds two rows, this recovery row and the store-management row
            // further down.
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.RECOVER_IAB_PURCHASES,
                    Kite.string.get(R.string.account_option_recover_iab_purchases),
                    R.drawable.ic_account_option_recover_iab_purchases
                )
            )
        }

        // Opção de uar voucher
        if (ApplicationCore.shared().marketplace.hasVoucherSubscription) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.USE_VOUCHER,
                    Kite.string.get(R.string.user_voucher),
                    R.drawable.ic_account_option_voucher
                )
            )
        }

        // Opção de gerenciar assinaturas do google
        if (ApplicationCore.shared().marketplace.hasIabSubscription) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.MANAGE_GOOGLE_SUBSCRIPTIONS,
                    Kite.string.get(R.string.account_option_manage_google_subscriptions),
                    R.drawable.ic_account_option_google_recover_purchases
                )
            )
        }

        if (ApplicationCore.shared().marketplace.faqUrl.isNotEmpty()) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.FAQ,
                    Kite.string.get(R.string.account_option_go_to_faq),
                    R.drawable.ic_account_option_go_to_faq
                )
            )
        }

        // Opção de cancelar assinatura
        if (CustomerHelper.hasSubscription()) {
            rvOptionsItems?.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.CANCEL_SUBSCRIPTION,
                    Kite.string.get(R.string.account_option_cancel_subscription),
                    R.drawable.ic_account_option_cancel_subscription
                )
            )
        }

        // Logout is added unconditionally, so the list always has at least one row and it is
        // always last.
        rvOptionsItems?.add(
            AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.LOGOUT,
                Kite.string.get(R.string.account_option_logout),
                R.drawable.ic_account_option_logout
            )
        )

        // The whole data set is signalled as changed because every row was replaced.
        accountOptionsAdapter?.notifyDataSetChanged()
    }

    /**
     * Executa o logout do usuário
     */
    fun doLogout() {
        // The progress dialog is hidden only in the main-thread block below, after both logout
        // calls return.
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_progress_message)
        )
        launch(Dispatchers.IO) {
            // The token is read for the server call before the local logout runs; the server
            // call's result is not checked, so local logout and navigation home always follow.
            CustomerSystemService.logout(CustomerHelper.getToken(), true)
            AppUtil.doLocalLogout()
            withContext(Dispatchers.Main) {
                UIUtil.hideProgressDialog()
                AppUtil.goToHomeActivity(this@AccountFragment.context)
            }
        }
    }

    /**
     * The screen is first refreshed from the cached customer, then reloadCustomerData fetches
     * fresh data and refreshes again on success.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        // Update all components
        setupAll()
        // Reload customer data
        reloadCustomerData()
    }

    /**
     * Recarrega dados de usário
     */
    private fun reloadCustomerData() {
        launch(Dispatchers.IO) {
            val result = CustomerSystemService.getData(CustomerHelper.getToken())

            // The change notification is sent whether or not the fetch succeeded.
            AppEvents.onCustomerDataChanged()

            withContext(Dispatchers.Main) {
                if (result.response.success) {
                    Logger.d("[AccounFragment : reloadUserData] Dados do usuário obtidos com sucesso")
                    setupAll()
                } else {
                    Logger.d("[AccounFragment : reloadUserData] Error ao obter dados do usuário")
                }
                // The load state is reset to NOT_LOADED whatever the outcome of the fetch.
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
        }
    }

    /**
     * Configura o botão de associar contas
     */
    protected fun setupAssociateAccountButton() {
        if (view == null) {
            return
        }

        associateAccountButton = view?.findViewById<View>(R.id.btAssociateAccount) as Button
        // The button is hidden when neither Facebook nor Google login is offered; nothing here
        // makes it visible again, so it relies on the layout's own visibility otherwise.
        if (!ApplicationCore.shared().marketplace.hasFacebookLogin && !ApplicationCore.shared().marketplace.hasGoogleLogin) {
            associateAccountButton?.visibility = View.GONE
        }

        associateAccountButton?.setOnClickListener {
            val intent = Intent(activity, AssociateAccountActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Configura o botão de ajustes
     */
    private fun setupSettingsButton() {
        // The context check covers the Kite lookups and the intent below; if btSettings was never
        // found, nothing happens.
        if (context == null) {
            return
        }

        btSettings?.apply {
            contentDescription = Kite.string.get(R.string.title_settings)

            // The icon is tinted with the toolbar icon colour, not the view text colour used
            // elsewhere on this screen.
            setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.toolbarIconColor))
            setOnClickListener {
                val intent = Intent(activity, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Exibe o progress dialog para recuperar as compras do IAB
     */
    fun showProgressDialogRecoverIABPurchases() {
        // Stays visible until the matching finished event hides it.
        UIUtil.showProgressDialog(
            activity,
            Kite.string.get(R.string.dialog_progress_processing)
        )
    }

    /**
     * Configura e/ou atualiza todos os componentes da tela
     */
    fun setupAll() {
        // Each step checks view or context itself; setupListViewOptions also rebuilds every option
        // row, so the list reflects the customer state read just before.
        Logger.d("[AccounFragment : setupAll] Updating all components")
        showUserInfo()
        downloadAvatar()
        setupAssociateAccountButton()
        setupSubscriptionButton()
        setupListViewOptions()
        setupSettingsButton()
    }

    /*
     ***********************************************************************************************
     * Events
     ***********************************************************************************************
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventProcessIAPPurchasesFinished(e: EventProcessIAPPurchasesFinished?) {
        // A null event or one carrying another request's tag leaves the dialog open and does
        // nothing.
        if (e != null && e.tagIsEqual(processIABPurchasesFinishedTag)) {
            // With POSTING the handler runs on whichever thread posted the event, so the dialog
            // work is placed inside launch rather than done directly.
            launch {
                UIUtil.hideProgressDialog()

                val message: String
                val needReloadCustomerData: Boolean

                // A transfer to another customer picks the message containing that email in both
                // branches; only the count decides the reload. Example: 3 purchases and
                // isAddedToOtherCustomer true give the other-customer message, and OK opens the
                // main activity; 0 purchases and false give the no-purchases message and OK only
                // closes.
                if (e.purchasesCount > 0) {
                    message = if (e.isAddedToOtherCustomer) {
                        Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, e.email)
                    } else {
                        Kite.string.get(R.string.recovery_iab_purchases_with_purchases)
                    }
                    needReloadCustomerData = true
                } else {
                    message = if (e.isAddedToOtherCustomer) {
                        Kite.string.get(R.string.recovery_iab_purchases_added_to_other_customer, e.email)
                    } else {
                        Kite.string.get(R.string.recovery_iab_purchases_without_purchases)
                    }
                    needReloadCustomerData = false
                }

                UIUtil.showSingleChoiceAlert(
                    activity,
                    message,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_ok_button),
                    {
                        if (needReloadCustomerData) {
                            AppUtil.goToMainActivity(context)
                        }
                    }
                )
            }
        }
    }

    /**
     * Runs on the main thread and rebuilds the whole screen from the reloaded customer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCustomerDataReloaded(e: EventCustomerDataReloaded?) {
        launch {
            setupAll()
        }
    }

    /*
     **********************************************************************************************
     * Companion object
     **********************************************************************************************
     */
    companion object {

        /**
         * Create a new instance of this fragment.
         *
         * @return A new instance of fragment AccountFragment.
         */
        @JvmStatic
        fun newInstance() =
            AccountFragment()
    }
}
