/*
 * Only FacebookUtils receives this event; the method string is forwarded as given.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Refreshes the session, then reports that a login was started with the given method.
 */
internal fun sendStartLogin(method: String) {
    AppEvents.checkSession()

    FacebookUtils.onStartLogin(method)
}
