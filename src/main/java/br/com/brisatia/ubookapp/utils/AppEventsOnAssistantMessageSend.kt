/*
 * Checks the session, then reports a sent assistant message, with its assistant type and the
 * optional specialist name and id, to three tracker helpers in turn.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendAssistantMessageSend(
    assistantType: String,
    assistantSpecialistName: String?,
    assistantSpecialistId: Long?
) {
    AppEvents.checkSession()
    FacebookUtils.onAssistantMessageSend(assistantType, assistantSpecialistName, assistantSpecialistId)
    FirebaseUtils.onAssistantMessageSend(assistantType, assistantSpecialistName, assistantSpecialistId)
    CleverTapUtils.onAssistantMessageSend(assistantType, assistantSpecialistName, assistantSpecialistId)
}
