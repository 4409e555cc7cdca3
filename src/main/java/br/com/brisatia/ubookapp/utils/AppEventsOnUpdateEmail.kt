/*
 * Takes no arguments and notifies FacebookUtils alone, after AppEvents.checkSession.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Refreshes the session, then reports that the customer's e-mail was updated.
 */
internal fun sendUpdateEmail() {
    AppEvents.checkSession()

    FacebookUtils.onUpdateEmail()
}
