/*
 * Acts as a settings screen shell. BaseFragment inflates the layout named by getFragmentLayout.
 * Once the view exists, this fragment sets the toolbar title and back button, then places a new
 * SettingsFragment in its contentView container through the child fragment manager.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.brisatia.ubookapp.R

class MainSettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.subCategory_title)
        showToolbarBackButton(true)
        setContentFragment()
    }

    private fun setContentFragment() {
        val fragment = SettingsFragment.newInstance()

        // replace removes any fragment already in contentView, so running this again on view
        // recreation does not stack copies.
        childFragmentManager.beginTransaction()
                .replace(R.id.contentView, fragment)
                .commit()
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_main_settings
    }

    override fun getScreenNameForAnalytics(): String {
        return "Configurações"
    }

    companion object {
        fun newInstance(): MainSettingsFragment {
            return MainSettingsFragment()
        }
    }
}
