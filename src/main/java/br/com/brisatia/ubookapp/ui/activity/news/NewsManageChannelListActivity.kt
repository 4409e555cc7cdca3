/*
 * Opens the channel-management screen with a first-time flag, keeps that flag across recreation
 * and forwards back and home presses to the fragment it builds. onCreate fills the flag before
 * super.onCreate runs, so getFragmentInstance sees the right value.
 */
package br.com.brisatia.ubookapp.ui.activity.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsManageChannelListFragment

class NewsManageChannelListActivity : BaseActivity() {

    private var fragment: NewsManageChannelListFragment? = null
    private var firstTime: Boolean = false

    override fun getFragmentInstance(): BaseFragment {
        // The reference is kept so back and home presses can be forwarded to the fragment.
        fragment = NewsManageChannelListFragment.newInstance(firstTime)
        return fragment as BaseFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state wins over intent extras. On a first launch savedInstanceState is null, so
        // the extras are used, and if both are null the flag stays false.
        val bundle: Bundle? = savedInstanceState ?: intent.extras

        firstTime = bundle?.getBoolean(FIRST_TIME_ARG) ?: false

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FIRST_TIME_ARG, firstTime)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Once the fragment exists, the back press goes only to the fragment, so it decides
        // whether the activity closes.
        if (fragment != null) fragment?.onBackPressed() else super.onBackPressed()
    }

    override fun onHomeButtonPressed(): Boolean {
        // The base handling runs only while no fragment has been created.
        return fragment?.onHomeButtonPressed() ?: super.onHomeButtonPressed()
    }

    companion object {

        private const val FIRST_TIME_ARG = "FIRST_TIME_ARG"

        fun newIntent(context: Context, firstTime: Boolean): Intent {
            // The flag is stored in the extras so onCreate can read it back through intent.extras
            // with the same key.
            val bundle = Bundle().apply {
                putBoolean(FIRST_TIME_ARG, firstTime)
            }

            return Intent(context, NewsManageChannelListActivity::class.java).apply {
                putExtras(bundle)
            }
        }
    }

}
