/*
 * After the session check, tells Facebook, Firebase and CleverTap about a support request.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRequestSupport() {
    AppEvents.checkSession()

    FacebookUtils.onRequestSupport()
    FirebaseUtils.onRequestSupport()
    CleverTapUtils.onRequestSupport()
}
