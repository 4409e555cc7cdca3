/*
 * Hosts one fragment, handed in beforehand through setFragmentToAttach, in the placeholder
 * container of its layout. It also makes that fragment the primary navigation fragment of its
 * child manager, so back navigation reaches it first.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R

class ReplaceableBottomBarFragment : BackStackFragment() {
    companion object {
        fun newInstance(): ReplaceableBottomBarFragment = ReplaceableBottomBarFragment()
    }

    private var fragmentToAttach: Fragment? = null

    fun setFragmentToAttach(fragment: Fragment?) {
        fragmentToAttach = fragment
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_placeholder

    override val shouldSendPlayerBarEvent: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the child manager restores the earlier child itself, and a new instance
        // starts with a null fragmentToAttach, so adding only on first creation avoids a
        // duplicate.
        if (savedInstanceState == null) {
            fragmentToAttach?.let {
                childFragmentManager.beginTransaction()
                    .add(R.id.fragment_placeholder, it)
                    .setPrimaryNavigationFragment(it)
                    .commit()
            }
        }
    }
}
