/*
 * Shows a product's chapter list by reading a Product and a list id from the launching intent and
 * handing both to PlayerChapterListFragment. The companion newIntent writes the same two extras
 * under the same keys.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import com.brisatia.domain.Product

class PlayerChapterListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        val listId = intent.getLongExtra("list-id", 0L)
        val product = when {
            // From API 33 the typed getter is used; older versions read an untyped Parcelable and
            // use a safe cast, so a wrong type becomes null.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> intent.getParcelableExtra(
                "product", Product::class.java
            )

            else -> intent.getParcelableExtra<Parcelable>("product") as? Product
        }
        // A missing "product" extra throws here, so callers must launch through newIntent.
        return PlayerChapterListFragment.newInstance(product!!, listId)
    }

    companion object {
        fun newIntent(context: Context, product: Product, listId: Long): Intent {
            return Intent(context, PlayerChapterListActivity::class.java).apply {
                putExtra("product", product)
                putExtra("list-id", listId)
            }
        }
    }
}
