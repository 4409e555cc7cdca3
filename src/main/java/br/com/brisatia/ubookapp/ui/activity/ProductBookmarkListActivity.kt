/*
 * Shows the bookmarks of one product. The activity reads the Product that newIntent put under
 * "product" and passes it to ProductBookmarkListFragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductBookmarkListFragment
import com.brisatia.domain.Product

class ProductBookmarkListActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        val product = when {
            // From API 33 the typed getter is used; otherwise a safe cast turns a wrong type into
            // null.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra(
                "product", Product::class.java
            )

            else -> intent.getParcelableExtra<Parcelable>("product") as? Product
        }

        // Throws if the product extra is missing, so this screen can only open with a product.
        return ProductBookmarkListFragment.newInstance(product!!)
    }

    companion object {
        fun newIntent(context: Context, product: Product): Intent {
            return Intent(context, ProductBookmarkListActivity::class.java).apply {
                putExtra("product", product)
            }
        }
    }
}
