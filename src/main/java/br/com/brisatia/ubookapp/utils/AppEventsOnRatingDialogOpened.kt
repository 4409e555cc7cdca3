/*
 * After the session check, tells Firebase, Facebook and CleverTap that the rating dialog opened.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRatingDialogOpened() {
    AppEvents.checkSession()

    FirebaseUtils.onRatingDialogOpened()
    FacebookUtils.onRatingDialogOpened()
    CleverTapUtils.onRatingDialogOpened()
}
