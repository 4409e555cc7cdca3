/*
 * Adapts the main screen for playlist mode. It tints the navigation area, stretches the pager to
 * fill its parent and gives the pager one page: a placeholder fragment that is handed the radio
 * category list fragment to attach. Swiping is blocked, the side bottom-bar buttons are hidden,
 * and the default cover slot shows the radio cover.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragmentForBrisatiaMusic
import br.com.brisatia.ubookapp.utils.UIUtil

class MainFragmentForPlaylist : MainFragment() {
    private var radioCategoryListPlaceholderFragmentForBrisatiaMusic: ReplaceableBottomBarFragment? = null
    private var radioCategoryListFragmentForBrisatiaMusic: RadioCategoryListFragmentForBrisatiaMusic? = null
    private var navigationDivisorLine: View? = null
    private var mainViewPager: ViewPager2? = null

    override fun createAll(view: View) {
        super.createAll(view)

        // Alpha 204 out of 255 leaves the bar about 80% opaque, and the divider line below gets
        // the same value so the two match.
        navigationContainer?.background?.alpha = 204

        // Alpha 0 makes only this container's background drawable fully transparent.
        productCoverImageContainer?.background?.alpha = 0

        navigationDivisorLine = view.findViewById(R.id.navigationLine)
        navigationDivisorLine?.let {
            it.background?.alpha = 204
        }

        mainViewPager = view.findViewById(R.id.mainViewPager)

        // New params replace those from the layout, so the pager fills its parent with no position
        // rules from the XML.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        params.removeRule(RelativeLayout.ABOVE)

        mainViewPager?.layoutParams = params
    }

    override fun createNavigationBottomBar(view: View) {

        activity as BaseActivity

        radioCategoryListPlaceholderFragmentForBrisatiaMusic =
            ReplaceableBottomBarFragment.newInstance()

        radioCategoryListFragmentForBrisatiaMusic =
            RadioCategoryListFragmentForBrisatiaMusic.newInstance()

        // The adapter gets a single page, the placeholder, which is then given the radio category
        // list fragment to attach.
        adapter?.addFragment(radioCategoryListPlaceholderFragmentForBrisatiaMusic!!)
        radioCategoryListPlaceholderFragmentForBrisatiaMusic!!.setFragmentToAttach(
            radioCategoryListFragmentForBrisatiaMusic
        )

        viewPager = view.findViewById(R.id.mainViewPager)

        viewPager?.apply {
            // Turning off user input and consuming touches in the listener stop the pager from
            // being swiped.
            isUserInputEnabled = false
            adapter = this@MainFragmentForPlaylist.adapter
            offscreenPageLimit =
                UIUtil.getAdapterSafeItemCount(
                    this@MainFragmentForPlaylist.adapter as FragmentStateAdapter?,
                    false)
            setOnTouchListener { _, _ ->
                true
            }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationRight = view.findViewById(R.id.bottom_navigation_right)

        // INVISIBLE hides the side buttons but keeps their space in the layout, unlike GONE.
        this.navigationLeft?.visibility = View.INVISIBLE
        this.navigationRight?.visibility = View.INVISIBLE
    }

    override fun showProductCoverImageDefault() {
        // Only the radio cover is shown, and the other four cover views are hidden.
        productCoverImageRadio?.visibility = View.VISIBLE
        productCoverImageDefault?.visibility = View.GONE
        productCoverImageNews?.visibility = View.GONE
        productCoverImageRectangle?.visibility = View.GONE
        productCoverImageSquare?.visibility = View.GONE
    }

    companion object {
        fun newInstance(): MainFragmentForPlaylist {
            val contentFragment = MainFragmentForPlaylist()
            // Retaining the instance keeps this fragment object across configuration changes such
            // as rotation.
            contentFragment.retainInstance = true
            return contentFragment
        }
    }
}
