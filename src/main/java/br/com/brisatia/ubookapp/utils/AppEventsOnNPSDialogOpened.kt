/*
 * Signals that the NPS dialog opened, with no data, to three helpers.
 */
package br.com.brisatia.ubookapp.utils

fun sendNPSDialogOpened() {
    AppEvents.checkSession()

    FirebaseUtils.onNPSDialogOpened()
    FacebookUtils.onNPSDialogOpened()
    CleverTapUtils.onNPSDialogOpened()
}
