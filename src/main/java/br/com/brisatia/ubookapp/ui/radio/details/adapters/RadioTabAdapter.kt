/*
 * Holds the pages of a ViewPager2 as three parallel lists of fragment, title and height, filled by
 * add in tab order. The pager calls getItemCount and createFragment, and createFragment returns
 * the very instance that was added rather than a new one. getTitle serves tab labels and yields an
 * empty string for positions past the end, while getItem and createFragment throw for such
 * positions.
 */
package br.com.brisatia.ubookapp.ui.radio.details.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioRecommendationFragment

class RadioTabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment)
{
    private val listFragments = ArrayList<BaseFragment>()
    private val listFragmentsTitle = ArrayList<String>()
    private var listFragmentsHeight = ArrayList<Int>()

    fun add(frag: RadioRecommendationFragment, title: String, height : Int)
    {
        listFragments.add(frag)
        listFragmentsTitle.add(title)
        listFragmentsHeight.add(height)
    }

    fun getItem(position : Int) : Fragment
    {
        return listFragments[position]
    }

    fun getTitle(position : Int) : String
    {
        if(position < listFragmentsTitle.size)
        {
            return listFragmentsTitle[position]
        }

        return ""
    }

    override fun getItemCount(): Int
    {
        return listFragments.size
    }

    override fun createFragment(position: Int): Fragment
    {
        return listFragments[position]
    }
}
