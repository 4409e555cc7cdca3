/*
 * Forwards the NPS rating as given, with no range check, to three helpers.
 */
package br.com.brisatia.ubookapp.utils

fun sendNPSDialogFinished(rating: Int) {
    AppEvents.checkSession()

    FirebaseUtils.onNPSDialogFinished(rating)
    FacebookUtils.onNPSDialogFinished(rating)
    CleverTapUtils.onNPSDialogFinished(rating)
}
