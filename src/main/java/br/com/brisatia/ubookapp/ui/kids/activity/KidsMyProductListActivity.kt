/*
 * Hosts the kids product list fragment. In createAll, after the base setup, it paints the status
 * bar and navigation bar with the kids colours read through Kite.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainMyProductListFragment
import com.cioccarellia.kite.Kite

class KidsMyProductListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment
    {
        return KidsMainMyProductListFragment.newInstance()
    }

    override fun createAll() {
        super.createAll()

        getToolbarLayoutForSdk()
    }

    /**
     * Returns nothing and changes no toolbar; it only sets the two window bar colours.
     */
    private fun getToolbarLayoutForSdk(){
        window.also {
            it.statusBarColor = Kite.color.get(R.color.kidsBackground)
            it.navigationBarColor = Kite.color.get(R.color.kidsBackgroundFooter)
        }
    }
}
