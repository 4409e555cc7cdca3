/*
 * Checks the session, then reports an assistant thread view with its assistant type to three
 * trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendAssistantThreadView(assistantType: String) {
    AppEvents.checkSession()
    FacebookUtils.onAssistantThreadView(assistantType)
    FirebaseUtils.onAssistantThreadView(assistantType)
    CleverTapUtils.onAssistantThreadView(assistantType)
}
