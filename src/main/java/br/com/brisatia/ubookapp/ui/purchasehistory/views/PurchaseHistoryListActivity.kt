package br.com.brisatia.ubookapp.ui.purchasehistory.views

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

/**
 * Screen that shows the user's purchase history
 * */
class PurchaseHistoryListActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        // When the extra is absent, as with the single-argument newIntent, the back button is
        // shown by default.
        val showBackButton = intent.getBooleanExtra(ARG_SHOW_BACK_BUTTON, true)
        return PurchaseHistoryListFragment.newInstance(showBackButton)
    }

    companion object {
        /**
         * Key shared by newIntent and getFragmentInstance; changing it on one side only makes the
         * fragment fall back to the default.
         */
        const val ARG_SHOW_BACK_BUTTON = "showBackButton"

        /**
         * Create a new intent to open this activity.
         * */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            // Sets no extra, so the screen opens with the back button shown.
            return Intent(context, PurchaseHistoryListActivity::class.java)
        }

        /**
         * Create a new intent to open this activity.
         *
         * @param showBackButton Indicates to show the back button, or not.
         * */
        @JvmStatic
        fun newIntent(context: Context, showBackButton: Boolean): Intent {
            return Intent(context, PurchaseHistoryListActivity::class.java).apply {
                putExtra(ARG_SHOW_BACK_BUTTON, showBackButton)
            }
        }
    }
}
