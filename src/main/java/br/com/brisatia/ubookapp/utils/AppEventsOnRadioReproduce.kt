/*
 * After the session check, sends a radio playback with nullable category and radio names to
 * Facebook, Firebase and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRadioReproduce(categoryName: String?, radioName: String?) {
    AppEvents.checkSession()

    FacebookUtils.onRadioReproduce(categoryName, radioName)
    FirebaseUtils.onRadioReproduce(categoryName, radioName)
    CleverTapUtils.onRadioReproduce(categoryName, radioName)
}
