/*
 * After the session check, sends the category, radio and cast device, any of which may be null, to
 * Facebook, Firebase and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRadioCast(categoryName: String?, radioName: String?, castDevice: String?) {
    AppEvents.checkSession()

    FacebookUtils.onRadioCast(categoryName, radioName, castDevice)
    FirebaseUtils.onRadioCast(categoryName, radioName, castDevice)
    CleverTapUtils.onRadioCast(categoryName, radioName, castDevice)
}
