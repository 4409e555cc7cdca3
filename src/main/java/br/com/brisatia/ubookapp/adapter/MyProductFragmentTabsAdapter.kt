/*
 * Serves a ViewPager2 from fragments and titles registered through add(). The pager calls
 * getItemCount and createFragment, and the tab labels come from getTitle.
 */
package br.com.brisatia.ubookapp.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the "my products" screen, one per content type (ebooks, audiobooks, podcasts, news...).
 * As in FeaturedFragmentTabsAdapter, fragments and titles live in two parallel lists kept aligned
 * by add(), so position N is the same tab in both.
 */
open class MyProductFragmentTabsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private val listFragments: ArrayList<Fragment> = ArrayList()
    private val listFragmentsTitle: ArrayList<String> = ArrayList()

    /**
     * add() does not notify the pager, so tabs added after the adapter is attached show only after
     * a data change notice.
     */
    fun add(fragment: Fragment, title: String) {
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount(): Int {
        return listFragments.size
    }

    /**
     * Returns the stored instance, so every call for a position gives the same fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return listFragments[position]
    }

    /**
     * Positions past the end of the title list yield an empty string instead of throwing.
     */
    fun getTitle(position: Int): String {
        return if (position < listFragmentsTitle.size) {
            listFragmentsTitle[position]
        } else ""
    }
}
