/*
 * Checks the session, then reports a session extension to Firebase alone.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendSessionExtend() {
    AppEvents.checkSession()
    FirebaseUtils.onSessionExtend()
}
