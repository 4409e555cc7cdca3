package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.HomeFragment

/**
 * Hosts the home fragment as this activity's single screen.
 */
class HomeActivity : BaseActivity() {

    companion object {

        /**
         * Lets Java callers call this without going through the companion object.
         */
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, HomeActivity::class.java);
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return HomeFragment.newInstance()
    }
}
