/*
 * Checks the session, then reports an assistant view to three trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendAssistantView() {
    AppEvents.checkSession()
    FacebookUtils.onAssistantView()
    FirebaseUtils.onAssistantView()
    CleverTapUtils.onAssistantView()
}
