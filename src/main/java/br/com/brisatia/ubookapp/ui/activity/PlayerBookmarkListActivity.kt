/*
 * Opens the bookmark list for a product and its chapters. newIntent stores both as intent extras
 * under the keys product and chapters, and getFragmentInstance reads them back under the same
 * keys.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PlayerBookmarkListFragment
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter

class PlayerBookmarkListActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context, product: Product, chapters: ArrayList<ProductChapter>): Intent {
            val intent = Intent(context, PlayerBookmarkListActivity::class.java)
            intent.putExtra("product", product as Parcelable)
            // The chapters go in as a parcelable array list so that getParcelableArrayListExtra
            // can read them back whole.
            intent.putParcelableArrayListExtra("chapters", chapters)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        val intent = intent
        val product = intent.getParcelableExtra<Product>("product")
        val chapters = intent.getParcelableArrayListExtra<ProductChapter>("chapters")
        // Both extras are required: if either is missing, the !! throws instead of the list
        // opening.
        return PlayerBookmarkListFragment.newInstance(product!!, chapters!!)
    }
}
