package br.com.brisatia.ubookapp.ui.fragment

import org.readium.r2.shared.publication.Locator

/**
 * Only reads the locator's locations; nothing is updated.
 */
internal class ActionBarLocatorHandler(private val locator: Locator) {

    suspend fun handle() {
        locator.locations
    }
}
