/*
 * Hosts the kids chapter list for one product. newIntent packs the product and a list id into the
 * intent, getFragmentInstance unpacks them into the fragment, and createAll sets the window bars
 * to the kids colours.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsPlayerChapterListFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

class KidsPlayerChapterListActivity : BaseActivity() {

    companion object
    {
        // The "product" and "list-id" keys must match the ones read in getFragmentInstance.
        fun newIntent(context: Context, product: Product, listId: Long): Intent {
            val intent = Intent(context, KidsPlayerChapterListActivity::class.java)
            intent.putExtra("product", product)
            intent.putExtra("list-id", listId)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment
    {
        val product = intent.parcelable<Product>("product")
        val listId = intent.getLongExtra("list-id", 0)
        // An intent without a product makes the !! throw, and a missing list id becomes 0.
        return KidsPlayerChapterListFragment.newInstance(product!!, listId)
    }

    override fun createAll() {
        super.createAll()

        getToolbarLayoutForSdk()
    }

    private fun getToolbarLayoutForSdk(){
        window.also {
            it.statusBarColor = Kite.color.get(R.color.kidsBackground)
            it.navigationBarColor = Kite.color.get(R.color.kidsBackgroundFooter)
        }
    }
}
