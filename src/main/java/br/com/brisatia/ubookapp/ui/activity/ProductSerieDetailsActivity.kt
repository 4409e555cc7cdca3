/*
 * Shows the details of a product series and can start an in-app purchase from that screen. The
 * product and an icon flag travel as intent extras from newIntent to getFragmentInstance. An
 * EventStartGoogleIAB with an id starts billing setup, and when setup completes the payment for
 * that billing code begins.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.serie.views.ProductSerieDetailsFragment
import com.brisatia.domain.Product
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductSerieDetailsActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun newIntent(context: Context?, product: Product?, showMediaTypeIcon: Boolean): Intent {
            val intent = Intent(context, ProductSerieDetailsActivity::class.java)
            // A null product is allowed here and reaches the fragment as null.
            intent.putExtra("product", product as Parcelable?)
            intent.putExtra("showMediaTypeIcon", showMediaTypeIcon)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        val intent = intent
        val product = intent.getParcelableExtra<Product>("product")
        // Defaults to true when the extra is absent, for example when the intent was not built by
        // newIntent.
        val showMediaTypeIcon = intent.getBooleanExtra("showMediaTypeIcon", true)
        return ProductSerieDetailsFragment.newInstance(product, showMediaTypeIcon)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        // Events without an id are ignored.
        if (event != null && event.id != null) {
            setupGooglePlayBilling(event.id!!, event.refAction, event.refScreen)
        }
    }

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        super.onAfterSetupGoogleIABHelper(billingCode)

        // Payment starts only after the base implementation has handled the billing code.
        startPaymentByBillingCode(billingCode, false)
    }

    /**
     * Opts this activity into the event bus so the purchase event above is delivered.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }
}
