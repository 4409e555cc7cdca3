/*
 * Checks the session, then reports a forgotten-password request to three trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendForgetPassword() {
    AppEvents.checkSession()
    FacebookUtils.onForgetPassword()
    FirebaseUtils.onForgetPassword()
    CleverTapUtils.onForgetPassword()
}
