/*
 * Hosts the account screen and, by subscribing to the event bus, can start an in-app purchase: an
 * EventStartGoogleIAB carrying an id triggers billing setup, and when setup finishes the payment
 * for that billing code begins.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.AccountFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, AccountActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return AccountFragment.newInstance()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // Events with no id are dropped, because setupGooglePlayBilling takes a non-null id.
        if (event != null && event.id != null) {
            setupGooglePlayBilling(event.id!!, event.refAction, event.refScreen)
        }
    }

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)

        // Runs after the base implementation has handled the billing code, and only then starts
        // the payment.
        startPaymentByBillingCode(billingCode, false)
    }

    /**
     * Returning true opts this activity into the event bus so onEventStartGoogleIAB can receive
     * events.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }
}
