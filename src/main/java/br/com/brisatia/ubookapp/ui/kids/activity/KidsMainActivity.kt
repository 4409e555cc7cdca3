/*
 * Runs the kids home screen. It marks the app as being in kids mode on creation, reports the entry
 * and tints the status bar, and hosts a featured fragment that it keeps a reference to. Back
 * presses and the parental dialog's close callback both go through that fragment. Each carries a
 * source code that decides what happens after the dialog closes.
 */
package br.com.brisatia.ubookapp.ui.kids.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsMainFeaturedFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper

class KidsMainActivity : BaseActivity(), KidsDialogFragment.KidsDialogListener {

    /**
     * Keeps the new fragment in the field so back handling and the dialog callback can reach it;
     * the !! cannot fail because the value was just assigned.
     */
    override fun getFragmentInstance(): BaseFragment {
        fragment = KidsMainFeaturedFragment.newInstance()
        return fragment!!
    }

    companion object {

        /**
         * Passed to showParentalControlDialog and returned as source in onCloseKidsDialogFragment;
         * any other value makes the callback do nothing.
         */
        const val SOURCE_EXIT = 1
        const val SOURCE_SUBSCRIPTION = 2

        fun newIntent(context: Context): Intent {
            return Intent(context, KidsMainActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ApplicationDataHelper.setKidsMode(true)
    }

    override fun createAll() {
        super.createAll()

        AppEvents.onEnterKidsMode()
        UIUtil.setStatusBarColorForKids(this)
    }

    internal var fragment: KidsMainFeaturedFragment? = null

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back never closes the activity directly; it only asks for parental confirmation.
        fragment?.showParentalControlDialog(SOURCE_EXIT)
    }

    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {
        when (source) {
            SOURCE_SUBSCRIPTION -> {
                PopupWebSystemService.open(
                    this, "subscription-kids", false,
                    ReferenceAction("kids", "kids main"),
                    ReferenceScreen("kids", "Kids (Principal)"),
                    ReferenceAction("kids", "pricing-page"),
                    ReferenceScreen("kids", "Kids (Principal)"),
                    null
                )
                fragment?.dismissParentalControlDialog()
            }

            // Exit stops the player and sets the start-on-kids flag to false before leaving. The
            // two environments checked below go to the account screen and all others go to the
            // main one.
            SOURCE_EXIT -> {
                PlayerUtil.terminate()
                SharedDataHelper.setStartOnKidsMode(false)

                if (EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()) {
                    AppUtil.goToAccountActivity(this)
                } else {
                    AppUtil.goToMainActivity(this)
                }
            }
        }
    }
}
