/*
 * Checks the session, then reports entering kids mode to three trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendEnterKidsMode() {
    AppEvents.checkSession()
    FacebookUtils.onEnterKidsMode()
    FirebaseUtils.onEnterKidsMode()
    CleverTapUtils.onEnterKidsMode()
}
