/*
 * Builds the launch intent that carries a product under the "product" extra, then reads it back
 * when the fragment is created and passes it to the exchange fragment. newIntent and
 * getFragmentInstance must use the same key and the same Parcelable type.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

import com.brisatia.domain.Product

class DigitalLicenseExchangeActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context?, product: Product?): Intent {
            return Intent(context, DigitalLicenseExchangeActivity::class.java).apply {
                // The cast to Parcelable throws at runtime if Product does not implement it, and a
                // null product is stored as a null extra.
                putExtra("product", product as Parcelable?)
            }
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        val intent = this.intent
        // The typed getParcelableExtra overload only exists from API 33
        val product: Product? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("product", Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("product") as? Product
        }
        // The product is null when the extra is absent or holds another type, and that null is
        // handed to the fragment as is.
        return DigitalLicenseExchangeFragment.newInstance(product)
    }
}
