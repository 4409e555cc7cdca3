package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.views.StartIntroFragment

/**
 * Hosts the home screen, the intro slides with the sign-up and login buttons, as this activity's
 * single screen.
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
        return StartIntroFragment.newInstance()
    }
}
