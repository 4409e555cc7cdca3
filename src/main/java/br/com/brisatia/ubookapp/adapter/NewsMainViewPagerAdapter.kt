/*
 * Backs a ViewPager2 with the fragments passed to addFragment, using that list both for the page
 * count and for each page.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class NewsMainViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val fragmentList: ArrayList<Fragment> = arrayListOf()

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Pages appear in the order fragments are added.
     */
    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

}
