/*
 * Hosts the account profile fragment inside BaseActivity and handles two EventBus events while
 * registered. A start-purchase event hands its id and reference tags to base-class billing setup.
 * When the base class then calls onAfterSetupGoogleIABHelper, payment starts for that billing
 * code. A popup-web event opens its URL as a GET in a web popup with fixed profile reference tags.
 * Both handlers receive events only because registerForEventBus returns true.
 */
package br.com.brisatia.ubookapp.ui.account.profile.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.EnvironmentHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountProfileActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment = AccountProfileFragment.newInstance()

    override fun createAll() {
        super.createAll()
        if (EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()) {
            UIUtil.setStatusBarColorForKids(this)
        }
    }

    //setupGooglePlayBilling
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // Events with no id are dropped. Otherwise the id and both references go to base-class
        // setup, which leads to the onAfterSetupGoogleIABHelper callback below.
        if(event?.id != null){
            setupGooglePlayBilling(event.id,
                event.refAction, event.refScreen)
        }
    }

    /**
     * Runs once billing setup finishes: the base behaviour runs first, then payment starts for the
     * same code with false as the second flag.
     */
    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    // Opens the event URL in a web popup
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenPopupWeb(event: EventOpenPopupWeb) {
        // Empty URLs are ignored. The popup attaches to whatever activity the lifecycle manager
        // reports as current, which need not be this one.
        if (event.url.length > 0) {
            PopupWebSystemService.openURL(
                Application.getInstance().lifecycleManager.currentActivity,
                event.url, PopupWebMethodType.GET, null,
                ReferenceAction("profile", "perfil"),
                ReferenceScreen("profile", "Perfil"),
                ReferenceAction("profile", "pricing-page"),
                ReferenceScreen("profile", "Perfil"),
                null)
        }
    }

    override fun registerForEventBus() = true

    companion object {
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, AccountProfileActivity::class.java)
        }
    }
}
