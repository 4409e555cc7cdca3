/*
 * Shows a product's details by reading the extras that newIntent puts in the Intent and passing
 * them to ProductDetailsFragment through getFragmentInstance. It also subscribes to
 * EventStartGoogleIAB on the EventBus and starts Google Play Billing setup with the event's id.
 * Once setup finishes, onAfterSetupGoogleIABHelper starts payment for the same billing code. The
 * key strings written in newIntent must match the ones read in getFragmentInstance.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductDetailsActivity: BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        // On API 33 and up the typed overload is used, and older versions use the untyped call
        // with a safe cast, so a missing or wrongly typed extra gives null instead of throwing;
        // each of the five values may be null.
        val product = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("product", Product::class.java)
        else
            intent.getParcelableExtra<Parcelable>("product") as? Product
        val productChapter = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("productChapter", ProductChapter::class.java)
        else
            intent.getParcelableExtra<Parcelable>("productChapter") as? ProductChapter
        val refAction = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refAction", ReferenceAction::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refAction") as? ReferenceAction
        val refScreen = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refScreen", ReferenceScreen::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refScreen") as? ReferenceScreen
        val refSearch = if (Build.VERSION.SDK_INT >= 33)
            intent.getParcelableExtra("refSearch", ReferenceSearch::class.java)
        else
            intent.getParcelableExtra<Parcelable>("refSearch") as? ReferenceSearch

        return ProductDetailsFragment.newInstance(product, productChapter, refAction, refScreen, refSearch)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, product: Product?, productChapter: ProductChapter?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?): Intent {
            // Null arguments are stored as null extras and come back as null when read.
            val intent = Intent(context, ProductDetailsActivity::class.java)
            intent.putExtra("product", product)
            intent.putExtra("productChapter", productChapter)
            intent.putExtra("refAction", refAction)
            intent.putExtra("refScreen", refScreen)
            intent.putExtra("refSearch", refSearch)
            return intent
        }
    }

    /**
     * Runs on the main thread; an event that is null or has a null id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStartGoogleIAB(event: EventStartGoogleIAB?) {
        if(event != null) {
            val idGoogleIAB = event.id
            if(idGoogleIAB != null) {
                setupGooglePlayBilling(idGoogleIAB, event.refAction, event.refScreen)
            }
        }
    }

    override suspend fun onAfterSetupGoogleIABHelper(billingCode: String) {
        // The base setup runs first, and then payment starts with the billing code it was given.
        super.onAfterSetupGoogleIABHelper(billingCode)
        startPaymentByBillingCode(billingCode, false)
    }

    /**
     * Opts this activity in to EventBus registration so that onEventStartGoogleIAB can receive
     * events.
     */
    override fun registerForEventBus(): Boolean {
        return true
    }

}
