/*
 * After the session check, sends the registration method to Facebook, Firebase and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRegister(method: String) {
    AppEvents.checkSession()

    FacebookUtils.onRegister(method)
    FirebaseUtils.onRegister(method)
    CleverTapUtils.onRegister(method)
}
