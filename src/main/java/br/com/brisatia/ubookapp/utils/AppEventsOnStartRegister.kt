/*
 * Sends the sign-up start to FacebookUtils alone, with the method string passed through unchanged.
 */
package br.com.brisatia.ubookapp.utils

/**
 * Refreshes the session, then reports that a sign-up was started with the given method.
 */
internal fun sendStartRegister(method: String) {
    AppEvents.checkSession()

    FacebookUtils.onStartRegister(method)
}
