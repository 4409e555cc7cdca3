/*
 * Sets up the explore screen on top of the shared featured-screen base. newInstance writes two
 * flags into the arguments, and onGetArguments reads them back into fields. onViewCreated shows
 * the toolbar with its title and applies both flags. onFragmentVisible reapplies the back button
 * and logs the view each time the screen comes into sight.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

/**
 * The explore screen: the catalog's "explore" featured layout. As a bottom-bar tab it is the tab's
 * root and shows no back button; opened over another screen, or in its own activity, it shows one.
 */
class ExploreFragment : BaseFeaturedFragment() {

    override var screenName: String? = "explore"

    /**
     * Both defaults match those of newInstance and of the getBoolean calls, so a fragment with no
     * such arguments acts like newInstance().
     */
    private var showBackButton: Boolean = false
    private var enableHeaderPagerView: Boolean = true

    companion object {
        private const val EXTRA_PARAM_SHOW_BACK_BUTTON = "show-back-button"
        private const val EXTRA_PARAM_ENABLE_HEADER_PAGER_VIEW = "enable-header-pager-view"

        /**
         * [showBackButton] is true when the screen is stacked over another one; with
         * [enableHeaderPagerView] false the paging tabs of the layout are not shown.
         */
        fun newInstance(showBackButton: Boolean = false, enableHeaderPagerView: Boolean = true): ExploreFragment {
            val fragment = ExploreFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_PARAM_SHOW_BACK_BUTTON, showBackButton)
            args.putBoolean(EXTRA_PARAM_ENABLE_HEADER_PAGER_VIEW, enableHeaderPagerView)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        showBackButton = arguments.getBoolean(EXTRA_PARAM_SHOW_BACK_BUTTON, false)
        enableHeaderPagerView = arguments.getBoolean(EXTRA_PARAM_ENABLE_HEADER_PAGER_VIEW, true)
    }

    override fun getCanShowSticker(): Boolean = EnvironmentUtil.showMediaTypeIcon()

    override fun getScreenNameForAnalytics(): String = "Explorar"

    override fun getScreenTypeForAnalytics(): String = "explore"

    override fun hasToolbarLogo(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_explore])
        // The screen adds no options menu items of its own.
        setHasOptionsMenu(false)
        showToolbarBackButton(showBackButton)
        if (!enableHeaderPagerView) {
            // The safe call leaves layouts that have no tabs view unchanged.
            view.findViewById<View>(R.id.tabs)?.visibility = View.GONE
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // Re-applied on each visibility, since the toolbar is shared with the screens of the tab.
        showToolbarBackButton(showBackButton)
        // Logged on each visibility rather than once per creation, so returning to the tab counts
        // as a new view.
        AppEvents.onExploreView()
    }
}
