/*
 * Checks the session, then reports an explore view to three trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendExploreView() {
    AppEvents.checkSession()
    FacebookUtils.onExploreView()
    FirebaseUtils.onExploreView()
    CleverTapUtils.onExploreView()
}
