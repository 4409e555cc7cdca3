/*
 * Adapts the main fragment to a single-page layout. createAll makes the navigation bar and divider
 * line translucent, hides the cover container background and stretches the pager to fill its
 * parent. createNavigationBottomBar gives the shared adapter one placeholder page that carries the
 * radio category list, then locks the pager so it cannot be swiped. showProductCoverImageDefault
 * leaves only the radio cover image visible. These methods work through fields inherited from
 * MainFragment, such as adapter, viewPager and the cover image views.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragmentForBrisatiaMusic
import br.com.brisatia.ubookapp.utils.UIUtil

class MainFragmentForBrisatiaMusic : MainFragment() {
    private var mainViewPager: ViewPager2? = null
    private var navigationDivisorLine: View? = null
    private var radioCategoryListFragmentForBrisatiaMusic: RadioCategoryListFragmentForBrisatiaMusic? = null
    private var radioCategoryListPlaceholderFragmentForBrisatiaMusic: ReplaceableBottomBarFragment? = null

    override fun createAll(view: View) {
        super.createAll(view)

        // An alpha of 204 out of 255 leaves the bar about 80% opaque.
        navigationContainer?.background?.alpha = 204
        productCoverImageContainer?.background?.alpha = 0

        navigationDivisorLine = view.findViewById(R.id.navigationLine)
        navigationDivisorLine?.background?.alpha = 204

        mainViewPager = view.findViewById(R.id.mainViewPager)

        // New MATCH_PARENT params with no ABOVE rule let the pager fill the parent instead of
        // being placed above another view.
        val coverLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        coverLayoutParams.removeRule(RelativeLayout.ABOVE)
        mainViewPager?.layoutParams = coverLayoutParams
    }

    override fun createNavigationBottomBar(view: View) {
        val baseActivity = activity as BaseActivity

        radioCategoryListPlaceholderFragmentForBrisatiaMusic =
            ReplaceableBottomBarFragment.newInstance()

        radioCategoryListFragmentForBrisatiaMusic =
            RadioCategoryListFragmentForBrisatiaMusic.newInstance()

        // The placeholder is added to the adapter first and then told which fragment to attach.
        // Both fields were assigned just above, so the !! cannot throw here.
        adapter?.addFragment(radioCategoryListPlaceholderFragmentForBrisatiaMusic!!)
        radioCategoryListPlaceholderFragmentForBrisatiaMusic!!.setFragmentToAttach(
            radioCategoryListFragmentForBrisatiaMusic
        )

        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            it.isUserInputEnabled = false
            it.adapter = adapter
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            // Returning true consumes every touch, so together with isUserInputEnabled being false
            // the page can never change by gesture.
            it.setOnTouchListener { _, _ -> true }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationRight = view.findViewById(R.id.bottom_navigation_right)

        // INVISIBLE rather than GONE keeps the side views' layout space.
        navigationLeft?.visibility = View.INVISIBLE
        navigationRight?.visibility = View.INVISIBLE
    }

    override fun showProductCoverImageDefault() {
        productCoverImageRadio?.visibility = View.VISIBLE
        productCoverImageDefault?.visibility = View.GONE
        productCoverImageNews?.visibility = View.GONE
        productCoverImageRectangle?.visibility = View.GONE
        productCoverImageSquare?.visibility = View.GONE
    }

    companion object {
        fun newInstance(): MainFragmentForBrisatiaMusic {
            val fragment = MainFragmentForBrisatiaMusic()
            // retainInstance keeps this fragment object across configuration changes such as
            // rotation.
            fragment.retainInstance = true
            return fragment
        }
    }
}
