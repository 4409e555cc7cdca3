/*
 * Supplies a ViewPager2 with fragments registered through add, which appends fragment and title
 * together so both lists share indices; createFragment hands back the stored instance instead of
 * building one.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment

open class FeaturedFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val listFragments: ArrayList<BaseFeaturedFragment> = ArrayList()
    private val listFragmentsTitle: ArrayList<String> = ArrayList()

    fun add(fragment: BaseFeaturedFragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount(): Int {
        return listFragments.size
    }

    override fun createFragment(position: Int): BaseFeaturedFragment {
        return listFragments[position]
    }

    /**
     * A position past the titles yields an empty string, e.g. position 3 when three titles were
     * added.
     */
    fun getTitle(position: Int): String {
        return if (position < listFragmentsTitle.size) {
            listFragmentsTitle[position]
        } else ""
    }
}
