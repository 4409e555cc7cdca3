/*
 * Routes back presses through the host activity's current fragment manager: onBackPressed pops its
 * back stack and drops the current tab's back entry only when handleBackPressed finds a visible
 * BackStackFragment there and entries remain.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.ui.activity.BaseActivity

open class BackStackFragment : BaseFragment() {

    open fun handleBackPressed(): Boolean {
        if (context != null) {
            for (fragment in (context as BaseActivity).currentFragmentManager.fragments) {
                if (fragment != null && fragment.isVisible && fragment is BackStackFragment) {
                    return true
                }
            }
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        if (activity != null) {
            val childFragmentManager = (activity as BaseActivity).currentFragmentManager
            // With an empty back stack nothing is popped and false is returned.
            if (handleBackPressed() && childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                // Remove da lista de backs da tab
                (activity as BaseActivity).removeTabBackListByTabCurrentPage()
                return true
            }
        } else {
            // With no attached activity, the press is reported as handled.
            return true
        }
        return false
    }
}
