// Stand-in for Readium's org.readium.r2.navigator.Navigator (Readium is not served).
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

/**
 * Shows a publication and moves through it.
 */
interface Navigator {

    /** Where the reader is now. */
    val currentLocator: StateFlow<Locator>

    /** Moves to the locator; false when it is not in the publication. */
    fun go(locator: Locator, animated: Boolean = false): Boolean

    /** Moves to the start of the link's resource. */
    fun go(link: Link, animated: Boolean = false): Boolean
}

/**
 * A navigator whose content overflows into pages that can be turned forward and backward.
 */
interface OverflowableNavigator : Navigator {

    /** The view the publication is shown in. */
    val publicationView: android.view.View

    fun goForward(animated: Boolean = false): Boolean

    fun goBackward(animated: Boolean = false): Boolean
}
