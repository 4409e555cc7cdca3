/*
 * Starts the intro flow: BaseActivity gets its fragment from getFragmentInstance, which returns a
 * new StartIntroFragment each time. newIntent builds the explicit Intent that targets this
 * activity.
 */
package br.com.brisatia.ubookapp.ui.start.intro.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.intro.views.StartIntroFragment

class StartIntroActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        return StartIntroFragment.newInstance()
    }

    companion object {
        /**
         * Intent para iniciar a ativity de introducao
         */
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, StartIntroActivity::class.java)
        }
    }
}
