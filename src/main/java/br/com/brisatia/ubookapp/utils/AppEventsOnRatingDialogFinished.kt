/*
 * After the session check, passes the rating value unchanged to Firebase, Facebook and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRatingDialogFinished(rating: Int) {
    AppEvents.checkSession()

    FirebaseUtils.onRatingDialogFinished(rating)
    FacebookUtils.onRatingDialogFinished(rating)
    CleverTapUtils.onRatingDialogFinished(rating)
}
