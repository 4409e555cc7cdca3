// Stand-in for Readium's org.readium.r2.navigator.epub.EpubNavigatorFactory (Readium is not served).
package org.readium.r2.navigator.epub

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Builds the [EpubNavigatorFragment] of one publication through a fragment factory, so the fragment
 * manager can create it by class.
 */
class EpubNavigatorFactory(
    private val publication: Publication,
    private val configuration: Configuration = Configuration()
) {

    /**
     * Settings shared by the navigators this factory builds.
     */
    data class Configuration(val defaults: EpubDefaults = EpubDefaults())

    fun createFragmentFactory(
        initialLocator: Locator?,
        initialPreferences: EpubPreferences = EpubPreferences(),
        listener: EpubNavigatorFragment.Listener? = null,
        paginationListener: EpubNavigatorFragment.PaginationListener? = null
    ): FragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == EpubNavigatorFragment::class.java.name) {
                // The configuration's defaults are never handed to the fragment, whereas the
                // library uses them as fallbacks for the preferences.
                EpubNavigatorFragment(publication, initialLocator, initialPreferences, listener, paginationListener)
            } else {
                super.instantiate(classLoader, className)
            }
    }
}
