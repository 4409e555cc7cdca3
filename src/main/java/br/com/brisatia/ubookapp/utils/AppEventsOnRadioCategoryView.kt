/*
 * After the session check, sends the non-null radio category name to Facebook, Firebase and
 * CleverTap.
 */
package br.com.brisatia.ubookapp.utils

internal fun sendRadioCategoryView(name: String) {
    AppEvents.checkSession()

    FacebookUtils.onRadioCategoryView(name)
    FirebaseUtils.onRadioCategoryView(name)
    CleverTapUtils.onRadioCategoryView(name)
}
