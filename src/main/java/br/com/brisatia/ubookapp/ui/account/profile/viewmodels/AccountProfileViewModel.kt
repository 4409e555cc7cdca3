/*
 * Builds the state for the account profile screen: customer details, which subscription and
 * account-linking controls appear, and the ordered list of account options. All of it is exposed
 * as MutableStateFlow fields that the view reads or collects. onLoadNewData drives each refresh.
 * It first copies cached customer fields and starts a background fetch, which copies them again on
 * the main thread if the fetch succeeds. It then derives the visibility flags and rebuilds the
 * option list from environment and marketplace settings. loadLocalCostumerData must run before
 * showSubscriptionOptions, because the latter reads hasPlanChange.
 */
package br.com.brisatia.ubookapp.ui.account.profile.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomerUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class AccountProfileViewModel : BaseViewModel() {

    /**
     * Holds one ArrayList instance for the life of the view model. setListItemsData clears and
     * refills that same list instead of assigning a new value, so the flow's value reference never
     * changes after it is created.
     */
    val listItemsData: MutableStateFlow<ArrayList<AccountOptionItem>> by lazy { MutableStateFlow<ArrayList<AccountOptionItem>>(ArrayList<AccountOptionItem>()) }
    /**
     * The last option passed to itemSelected; it stays null until the first selection.
     */
    val item: MutableStateFlow<AccountOptionItem?> by lazy { MutableStateFlow<AccountOptionItem?>(null) }

    val profilePictureUrl: MutableStateFlow<String> by lazy { MutableStateFlow<String>("") }
    val nickname: MutableStateFlow<String> by lazy { MutableStateFlow<String>("") }
    val subscriptionCaption: MutableStateFlow<String> by lazy { MutableStateFlow<String>("") }
    /**
     * Starts as "unavailable". The first loadLocalCostumerData call replaces it with
     * CustomerHelper.getCreditType(), and that call runs at the start of every onLoadNewData.
     */
    val creditType: MutableStateFlow<String> by lazy { MutableStateFlow<String>("unavailable") }
    val creditRenewalDate: MutableStateFlow<String> by lazy { MutableStateFlow<String>("") }
    val email: MutableStateFlow<String> by lazy { MutableStateFlow<String>("") }
    /**
     * Stays true until showSubscriptionOptions computes it; that method holds the rules.
     */
    val showSubscription: MutableStateFlow<Boolean> by lazy { MutableStateFlow<Boolean>(true) }
    val hasPlanChange: MutableStateFlow<Boolean> by lazy { MutableStateFlow<Boolean>(false) }
    val showToolbarBackButton: MutableStateFlow<Boolean> by lazy { MutableStateFlow<Boolean>(true) }
    /**
     * Stays true until the first load; showAssociateAccountButton recomputes it on each
     * onLoadNewData.
     */
    val showAssociateAccountButton: MutableStateFlow<Boolean> by lazy { MutableStateFlow<Boolean>(true) }

    /**
     * Returns true unconditionally, without consulting remoteDataLoadState or any cached data.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun canReloadData(): Boolean {
        return true
    }

    /**
     * loadRemoteCustomerData fills hasPlanChange synchronously, before showSubscriptionOptions
     * reads it. Its remote part finishes later and only touches the customer-detail flows and
     * remoteDataLoadState, not the subscription flag or the option list.
     */
    override fun onLoadNewData() {
        super.onLoadNewData()
        loadRemoteCustomerData()
        showSubscriptionOptions()
        setHasPlanChange()
        setListItemsData()
        showAssociateAccountButton()
        showToolbarBackButton.value = EnvironmentUtil.showAccountBackButton()
    }

    /**
     * Rebuilds the option list in a fixed order. Each optional entry is added only when its
     * environment or marketplace check passes, logout is always added, and the sibling-app section
     * comes last. With every check false, the list holds just the logout entry. Kite.string.get
     * resolves each label at rebuild time.
     */
    private fun setListItemsData() {
        // Clearing first keeps repeated onLoadNewData calls from duplicating entries in the shared
        // list.
        listItemsData.value.clear()
        if (EnvironmentUtil.showAccountOptionsGoToKids()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.GO_TO_KIDS,
                Kite.string.get(R.string.account_option_go_to_kids),
                "",
                0,
                R.drawable.ic_account_option_go_to_kids)
            )
        }
        if (EnvironmentUtil.showAccountOptionsPurchaseHistory()) {
            // A single isBrisatia() read picks both the label and the icon, so the two always
            // match.
            val brisatia = EnvironmentHelper.isBrisatia()
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.PURCHASE_HISTORY,
                    if (brisatia) Kite.string.get(R.string.account_option_purchase_history_for_brisatia) else Kite.string.get(R.string.account_option_purchase_history),
                    "",
                    0,
                    if (brisatia) R.drawable.ic_account_option_purchase_history_for_brisatia else R.drawable.ic_account_option_purchase_history
                )
            )
        }
        if (EnvironmentUtil.showAccountOptionsManageSubscriptions()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.MANAGE_SUBSCRIPTIONS,
                Kite.string.get(R.string.account_option_manage_subscriptions),
                "",
                0,
                R.drawable.ic_account_option_manage_subscriptions)
            )
        }
        if (EnvironmentUtil.showAccountOptionsMyData()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.MY_DATA,
                Kite.string.get(R.string.account_option_go_to_my_data),
                "",
                0,
                R.drawable.ic_account_option_go_to_my_data)
            )
        }
        if (EnvironmentUtil.showAccountOptionsMyBenefits()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.MY_BENEFITS,
                Kite.string.get(R.string.account_option_my_benefits),
                "",
                0,
                R.drawable.ic_account_options_my_benefits)
            )
        }
        // Only the marketplace configuration decides this entry, not EnvironmentUtil: an empty
        // faqUrl hides it.
        if (ApplicationCore.shared().marketplace.faqUrl.isNotEmpty()) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.DEFAULT,
                    AccountOptionItem.Action.FAQ,
                    Kite.string.get(R.string.account_option_go_to_faq),
                    "",
                    0,
                    R.drawable.ic_account_option_go_to_faq
                )
            )
        }
        if (EnvironmentUtil.showAccountOptionsContact()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.CONTACT,
                Kite.string.get(R.string.account_option_contact),
                "",
                0,
                R.drawable.ic_account_option_contact)
            )
        }

        if (EnvironmentUtil.showAccountOptionsTermsAndConditions()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.TERMS_AND_CONDITIONS,
                Kite.string.get(R.string.account_option_terms_of_use),
                "",
                0,
                R.drawable.ic_account_option_terms_of_use)
            )
        }
        if (EnvironmentUtil.showAccountOptionsPrivacyPolicy()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.PRIVACY_POLICY,
                Kite.string.get(R.string.account_option_privacy_policy),
                "",
                0,
                R.drawable.ic_account_option_privacy_policy)
            )
        }
        // Logout sits outside any condition, so every rebuild includes it, placed after the
        // optional entries.
        listItemsData.value.add(
            AccountOptionItem(
                AccountOptionItem.Type.DEFAULT,
                AccountOptionItem.Action.LOGOUT,
                Kite.string.get(R.string.account_option_logout),
                "",
                0,
                R.drawable.ic_account_option_logout
            )
        )
        // Only the news, music or kids variants get this section: a TITLE_APPS header followed by
        // makeAppList's entries. The header passes zero for both image arguments.
        if (EnvironmentHelper.isBrisatiaNews() || EnvironmentHelper.isBrisatiaMusic() || EnvironmentHelper.isBrisatiaKids()) {
            listItemsData.value.add(
                AccountOptionItem(
                    AccountOptionItem.Type.TITLE_APPS,
                    AccountOptionItem.Action.NONE,
                    Kite.string.get(R.string.accounts_app_list_title),
                    "",
                    0,
                    0
                )
            )

            makeAppList()
        }
    }

    /**
     * Adds an ITEM_APPS entry for each of the four apps whose environment check is false. Each
     * entry gets its own logo and call-to-action text plus the shared go-to-app icon. For example,
     * with isBrisatiaMusic() true and the other three checks false, it adds the main, news and
     * kids entries in that order and skips music.
     */
    private fun makeAppList() {
        if (!EnvironmentHelper.isBrisatia()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.ITEM_APPS,
                AccountOptionItem.Action.GO_TO_APP_BRISATIA,
                Kite.string.get(R.string.main_app_name),
                Kite.string.get(R.string.main_app_call_action),
                R.drawable.ic_logo_rounded_brisatia,
                R.drawable.ic_account_goto_app)
            )
        }

        if (!EnvironmentHelper.isBrisatiaMusic()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.ITEM_APPS,
                AccountOptionItem.Action.GO_TO_APP_MUSIC,
                Kite.string.get(R.string.music_app_name),
                Kite.string.get(R.string.music_app_call_action),
                R.drawable.ic_logo_rounded_music,
                R.drawable.ic_account_goto_app)
            )
        }

        if (!EnvironmentHelper.isBrisatiaNews()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.ITEM_APPS,
                AccountOptionItem.Action.GO_TO_APP_NEWS,
                Kite.string.get(R.string.news_app_name),
                Kite.string.get(R.string.news_app_call_action),
                R.drawable.ic_logo_rounded_news,
                R.drawable.ic_account_goto_app)
            )
        }

        if (!EnvironmentHelper.isBrisatiaKids()) {
            listItemsData.value.add(AccountOptionItem(
                AccountOptionItem.Type.ITEM_APPS,
                AccountOptionItem.Action.GO_TO_APP_KIDS,
                Kite.string.get(R.string.kids_app_name),
                Kite.string.get(R.string.kids_app_call_action),
                R.drawable.ic_logo_rounded_kids,
                R.drawable.ic_account_goto_app)
            )
        }
    }

    /**
     * With an app subscription, the section shows when a plan change is pending or the
     * subscription is inactive; without one, it always shows. Example: an active subscription with
     * no plan change gives false, and the same customer with a pending plan change gives true.
     */
    private fun showSubscriptionOptions() {
        if (CustomerHelper.hasAppSubscription()) {
            showSubscription.value = if (hasPlanChange.value) {
                true
            } else {
                !CustomerHelper.isAppSubscriptionActive()
            }
        } else {
            showSubscription.value = true
        }
        // Applied last, so a marketplace without Google subscription hides the section whatever
        // the checks above decided.
        if (!ApplicationCore.shared().marketplace.hasGoogleSubscription) {
            showSubscription.value = false
        }
    }

    /**
     * The button shows when the marketplace offers Facebook or Google login, and hides only when
     * it offers neither.
     */
    private fun showAssociateAccountButton() {
        if (ApplicationCore.shared().marketplace.hasFacebookLogin) {
            showAssociateAccountButton.value = true
        } else if (ApplicationCore.shared().marketplace.hasGoogleLogin) {
            showAssociateAccountButton.value = true
        } else {
            showAssociateAccountButton.value = false
        }
    }

    /**
     * Cached data is shown at once so the screen has values while the request runs. The coroutine
     * may finish after onLoadNewData has returned.
     */
    private fun loadRemoteCustomerData() {
        loadLocalCostumerData()

        // Fetches customer data in the background and updates the state on the main thread
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.getData()
            // These two calls run on the IO dispatcher, whether or not the fetch succeeded.
            AppEvents.onCustomerDataChanged()
            AppUtil.processCustomerLoginAdditionalData(ApplicationCore.shared().customer)

            // Flow values and remoteDataLoadState are written back on the main dispatcher.
            withContext(Dispatchers.Main) {
                if (data.response.success) {
                    // Copies the current ApplicationCore customer fields again, so the flows
                    // reflect the state after the fetch.
                    loadLocalCostumerData()
                    remoteDataLoadState = LoadStateEnum.LOADED
                    Logger.d("[AccountFragment : loadRemoteCustomerData] Dados do usuário obtidos com sucesso")
                } else {
                    // On failure, the flows keep the values copied before the fetch started.
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    Logger.d("[AccountFragment : loadRemoteCustomerData] Error ao obter dados do usuário")
                }
            }
        }
    }

    /**
     * Copies fields from the shared ApplicationCore customer and from CustomerHelper and
     * CustomerUtil into the flows. It is public, so callers can refresh the display without
     * starting the remote fetch. The renewal date is reset to empty on every call.
     */
    fun loadLocalCostumerData() {
        nickname.value = ApplicationCore.shared().customer.nickname
        subscriptionCaption.value = CustomerUtil.realSubscriptionCaption
        creditType.value = CustomerHelper.getCreditType()
        creditRenewalDate.value = ""
        email.value = ApplicationCore.shared().customer.email
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }

    /**
     * StateFlow skips emissions for a value equal to the current one. Picking an item equal, by
     * its equals, to the one already stored therefore does not notify collectors again.
     */
    fun itemSelected(item: AccountOptionItem) {
        this.item.value = item
    }

    /**
     * Reads the same customer flag that loadLocalCostumerData copies. Within onLoadNewData it
     * therefore leaves hasPlanChange unchanged, unless the customer's flag changed between the two
     * reads.
     */
    private fun setHasPlanChange() {
        hasPlanChange.value = ApplicationCore.shared().customer.hasPlanChange
    }
}
