package br.com.brisatia.ubookapp.ui.product.detail.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsMoreInfoFragment
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsRecommendationFragment

import java.util.ArrayList

/**
 * Pages are kept in three parallel lists indexed by position; every add appends to all three so a
 * position means the same page in each.
 */
class ProductDetailTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val listFragments: ArrayList<BaseFragment> = ArrayList()
    private val listFragmentsTitle: ArrayList<String> = ArrayList()
    private var listFragmentsHeight: ArrayList<Int> = ArrayList()


    // Set fragment page height
    fun addHeight(position: Int, height: Int) {
        // Only replaces an existing entry; a position not yet added throws instead of growing the
        // list.
        listFragmentsHeight[position] = height
    }

    // Add fragment, title and height; the chapter list page, whose fragment class is not part of
    // this version, is taken as any BaseFragment
    fun add(frag: BaseFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    // Add fragment, title and height
    fun add(frag: ProductDetailsRecommendationFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    // Add fragment, title and height
    fun add(frag: ProductDetailsMoreInfoFragment, title: String, height: Int) {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    // Get page height
    fun getPageHeight(position: Int): Int? {
        // Positions past the end report 0 rather than throwing, so height can be asked before the
        // page is added.
        return if (position >= listFragmentsHeight.size) 0 else listFragmentsHeight[position]
    }

    // Get fragment
    fun getItem(int: Int): Fragment {
        // Returns the stored instance, so createFragment hands the same fragment object back each
        // time it is asked for that position.
        return listFragments[int]
    }

    // Get tab title
    fun getTitle(int: Int): String {
        // An unknown position yields an empty title instead of throwing.
        return if (int < listFragmentsTitle.size) listFragmentsTitle[int] else ""
    }

    // Get item count
    override fun getItemCount(): Int {
        return listFragments.size
    }

    // Create Fragment
    override fun createFragment(position: Int): Fragment {
        return getItem(position)
    }
}
