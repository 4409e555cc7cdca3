/*
 * Forwards a login, with its method string, to three analytics helpers.
 */
package br.com.brisatia.ubookapp.utils

fun sendLogin(method: String) {
    AppEvents.checkSession()

    FacebookUtils.onLogin(method)
    FirebaseUtils.onLogin(method)
    CleverTapUtils.onLogin(method)
}
