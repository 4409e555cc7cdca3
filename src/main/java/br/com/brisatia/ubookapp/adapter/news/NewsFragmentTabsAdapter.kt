/*
 * Holds news list fragments and their tab titles in two parallel lists filled only by add, so each
 * title shares its fragment's index and the page count follows the fragment list.
 */
package br.com.brisatia.ubookapp.adapter.news

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.brisatia.ubookapp.ui.fragment.news.NewsItemListFragment

class NewsFragmentTabsAdapter(fragment: Fragment): FragmentStateAdapter(fragment)  {

    private val listFragments = ArrayList<NewsItemListFragment>()
    private val listFragmentsTitle = ArrayList<String>()

    fun add(fragment: NewsItemListFragment, title: String){
        listFragments.add(fragment)
        listFragmentsTitle.add(title)
    }

    override fun getItemCount(): Int {
        return listFragments.size
    }

    /**
     * Returns the stored instance, so createFragment and getItem give the same object for a
     * position.
     */
    override fun createFragment(position: Int): Fragment {
        return listFragments[position]
    }

    fun getItem(position: Int) : NewsItemListFragment {
        return listFragments[position]
    }

    fun getTitle(position: Int): String{
        // A position past the title list yields an empty string, while a negative one still
        // throws.
        if(position < listFragmentsTitle.size){
            return listFragmentsTitle[position]
        }
        return ""
    }

}
