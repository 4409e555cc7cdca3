/*
 * Opens the mobile-login screen: newIntent builds an explicit intent for this activity, and
 * getFragmentInstance hands BaseActivity a new StartLoginMobileFragment.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.StartLoginMobileFragment

class StartLoginMobileActivity : BaseActivity() {

   companion object {

      fun newIntent(context: Context): Intent {
         return Intent(context, StartLoginMobileActivity::class.java)
      }

   }

   /**
    * Assigned on each getFragmentInstance call; reading it earlier throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var fragment: StartLoginMobileFragment


   override fun getFragmentInstance(): BaseFragment {

      fragment = StartLoginMobileFragment.newInstance()

      return fragment
   }

}
