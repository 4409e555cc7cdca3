/*
 * Hands ViewPager2 the fragment instances stored in order by addFragment. Both the item count and
 * the lookup by position come straight from that list.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class MainViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val tabs = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        tabs.add(fragment)
    }

    override fun createFragment(position: Int): Fragment = tabs[position]

    override fun getItemCount(): Int = tabs.size

}
