/*
 * Builds the Brisatia Jornais home screen: four placeholder pages in a ViewPager2, each hosting
 * one content fragment, switched through two BottomNavigationView bars. The left bar drives pages
 * 0 (featured newspaper) and 1 (news), and the right bar drives pages 2 (my products) and 3
 * (account). Only one bar's item group is checkable at a time, so only one bar shows a checked
 * item, and leftNavigationBar records which bar that is. Navigation events, tab taps and reselects
 * all set the page index, bar checkability and that flag together; a repeated tap on the active
 * bar's tab notifies the visible page instead.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.view.MenuItem
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

class MainFragmentForBrisatiaJornais : MainFragment() {

  /**
   * Content fragment for page 0, attached through the placeholder below; the other three pages use
   * fields inherited from MainFragment.
   */
  private var mainFeaturedNewspaperFragment: MainFeaturedNewspaperFragment? = null
  /**
   * Placeholder that is added to the adapter first, so it becomes page 0.
   */
  private var mainFeaturedNewspaperPlaceholderFragment: ReplaceableBottomBarFragment? = null

  companion object {
    fun newInstance(): MainFragmentForBrisatiaJornais {
      val f = MainFragmentForBrisatiaJornais()
      // The instance is kept across configuration changes, so the page and bar fields survive
      // activity recreation.
      f.retainInstance = true
      return f
    }
  }

  override fun createNavigationBottomBar(view: View) {
    val baseActivity = (activity as BaseActivity)

    // The order of addFragment calls fixes page indices 0 to 3, which the navigation handlers
    // below hard-code; adding, removing or reordering pages means updating every index.
    adapter?.let { mainViewPagerAdapter ->
      // Main featured newspaper.
      mainFeaturedNewspaperPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
      mainFeaturedNewspaperFragment = MainFeaturedNewspaperFragment.newInstance()
      mainFeaturedNewspaperPlaceholderFragment?.apply {
        mainViewPagerAdapter.addFragment(this)
        setFragmentToAttach(mainFeaturedNewspaperFragment)
      }

      // Main news.
      mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
      mainNewsFragment = MainNewsFragment.newInstance(false)
      mainNewsPlaceholderFragment?.apply {
        mainViewPagerAdapter.addFragment(this)
        setFragmentToAttach(mainNewsFragment)
      }

      // My product list.
      mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
      mainMyProductListFragment = MainMyProductListFragment.newInstance()
      mainMyProductListPlaceholderFragment?.apply {
        mainViewPagerAdapter.addFragment(this)
        setFragmentToAttach(mainMyProductListFragment)
      }

      // Account.
      accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
      accountProfileFragment = AccountProfileFragment.newInstance()
      accountProfilePlaceholderFragment?.apply {
        mainViewPagerAdapter.addFragment(this)
        setFragmentToAttach(accountProfileFragment)
      }
    }

    // ViewPager.
    viewPager = view.findViewById<ViewPager2>(R.id.mainViewPager)
    viewPager?.let {
      // Swiping is off, so pages change only through the navigation bars and navigation events.
      it.isUserInputEnabled = false
      it.adapter = adapter
      // Keeps as many offscreen pages as UIUtil reports for the adapter, so already attached pages
      // are not recreated when switching tabs.
      it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
      // The listener returns the result of view.performClick().
      it.setOnTouchListener { _, _ ->
        view.performClick()
      }
    }

    // BottomNavigationView LEFT.
    navigationLeft = view.findViewById<BottomNavigationView>(R.id.bottom_navigation_left)
    navigationLeft?.apply {
      setOnItemSelectedListener(this@MainFragmentForBrisatiaJornais)
      setOnItemReselectedListener(this@MainFragmentForBrisatiaJornais)
      setBackgroundColor(
        Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
      )
      itemIconTintList = UIUtil.buildColorStateList(
        Application.instance.appData.currentTheme.bottomBarActiveItemColor,
        Application.instance.appData.currentTheme.bottomBarDefaultItemColor
      )
      itemTextColor = UIUtil.buildColorStateList(
        Application.instance.appData.currentTheme.bottomBarActiveItemColor,
        Application.instance.appData.currentTheme.bottomBarDefaultItemColor
      )
      // Both bars register this fragment for item selection and reselection, so one pair of
      // handlers serves both menus.
      inflateMenu(R.menu.navigation_left_brisatia_jornais)
    }

    // BottomNavigationView RIGHT.
    navigationRight = view.findViewById<BottomNavigationView>(R.id.bottom_navigation_right)
    navigationRight?.apply {
      setOnItemSelectedListener(this@MainFragmentForBrisatiaJornais)
      setOnItemReselectedListener(this@MainFragmentForBrisatiaJornais)
      setBackgroundColor(
        Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
      )
      itemIconTintList = UIUtil.buildColorStateList(
        Application.instance.appData.currentTheme.bottomBarActiveItemColor,
        Application.instance.appData.currentTheme.bottomBarDefaultItemColor
      )
      itemTextColor = UIUtil.buildColorStateList(
        Application.instance.appData.currentTheme.bottomBarActiveItemColor,
        Application.instance.appData.currentTheme.bottomBarDefaultItemColor
      )
      inflateMenu(R.menu.navigation_right_brisatia_jornais)
      // The right bar starts non-checkable, so at startup only the left bar can show a checked
      // item.
      menu.setGroupCheckable(0, false, true)
    }
  }

  /**
   * Handles app-driven navigation. It moves the pager, swaps which bar is checkable and sets
   * selectedItemId on the active bar; BottomNavigationView routes that through the selected or
   * reselected listener below. It also clears cameFromLink.
   */
  override fun changeItemNavigation(event: EventChangeItemNavigation) {
    when (event.item) {
      ItemNavigationEnum.NEWSPAPER -> {
        cameFromLink = false
        viewPager?.currentItem = 0
        navigationLeft?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.menu?.setGroupCheckable(0, false, true)
        navigationLeft?.selectedItemId = R.id.tab_newspapers_left
        leftNavigationBar = true
      }
      ItemNavigationEnum.NEWS -> {
        cameFromLink = false
        viewPager?.currentItem = 1
        navigationLeft?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.menu?.setGroupCheckable(0, false, true)
        navigationLeft?.selectedItemId = R.id.tab_news_left
        leftNavigationBar = true
      }
      ItemNavigationEnum.MY_PRODUCTS -> {
        cameFromLink = false
        viewPager?.currentItem = 2
        navigationLeft?.menu?.setGroupCheckable(0, false, true)
        navigationRight?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.selectedItemId = R.id.tab_my_products_right
        leftNavigationBar = false
      }
      ItemNavigationEnum.ACCOUNT -> {
        cameFromLink = false
        viewPager?.currentItem = 3
        navigationLeft?.menu?.setGroupCheckable(0, false, true)
        navigationRight?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.selectedItemId = R.id.tab_account_right
        leftNavigationBar = false
      }
      else -> Logger.e("[MainFragmentForBrisatiaNews : onEventChangeItemNavigation] Item click is unknown")
    }
  }

  /**
   * Handles a tab tap. It records the item id on the activity, shows the matching page and hands
   * the page index and item id to the activity's back list. It returns true so the bar marks the
   * item selected, and false for ids it does not know.
   */
  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    val baseActivity = (activity as BaseActivity)
    baseActivity.menuItemCurrent = item.itemId

    return when (item.itemId) {
      R.id.tab_newspapers_left -> {
        viewPager?.currentItem = 0
        navigationLeft?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.menu?.setGroupCheckable(0, false, true)
        // The toolbar is shown again on the newspaper tab only when the activity's back list has
        // no home item.
        if (!baseActivity.hasTabBackListHomeItem()) {
          UIUtil.setToolbarVisibility(activity as Activity, true)
        }
        baseActivity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
        leftNavigationBar = true
        true
      }
      R.id.tab_news_left -> {
        viewPager?.currentItem = 1
        navigationLeft?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.menu?.setGroupCheckable(0, false, true)
        baseActivity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
        leftNavigationBar = true
        true
      }
      R.id.tab_my_products_right -> {
        viewPager?.currentItem = 2
        navigationLeft?.menu?.setGroupCheckable(0, false, true)
        navigationRight?.menu?.setGroupCheckable(0, true, true)
        baseActivity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
        leftNavigationBar = false
        true
      }
      R.id.tab_account_right -> {
        viewPager?.currentItem = 3
        navigationLeft?.menu?.setGroupCheckable(0, false, true)
        navigationRight?.menu?.setGroupCheckable(0, true, true)
        baseActivity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
        leftNavigationBar = false
        true
      }
      else -> {
        false
      }
    }
  }

  /**
   * A bar keeps its last selected item even while its group is non-checkable, so tapping that item
   * after using the other bar arrives here as a reselect. Example: with News active
   * (leftNavigationBar true), tapping Account, which the right bar still holds as selected, is
   * handled as a new selection and switches to page 3.
   */
  override fun onNavigationItemReselected(item: MenuItem) {
    when (item.itemId) {
      R.id.tab_newspapers_left -> if (!leftNavigationBar) {
        onNavigationItemSelected(item)
        return
      }
      R.id.tab_news_left -> if (!leftNavigationBar) {
        onNavigationItemSelected(item)
        return
      }
      R.id.tab_my_products_right -> if (leftNavigationBar) {
        onNavigationItemSelected(item)
        return
      }
      R.id.tab_account_right -> if (leftNavigationBar) {
        onNavigationItemSelected(item)
        return
      }
      else -> return
    }

    // Same tab selected again on the active bar: notify the current page.
    viewPager?.currentItem?.let {
      // The placeholder's first child fragment is the attached content page. It is told about the
      // double tap only if it implements FragmentTabDoubleClick.
      val fragment = adapter?.createFragment(it)
      val callback = fragment?.childFragmentManager?.fragments?.get(0) as? FragmentTabDoubleClick
      callback?.onTabDoubleClick()
    }
  }

}
