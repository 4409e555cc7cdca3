/*
 * Checks the session, then reports a subcategory view with its parent's name to Facebook, Firebase
 * and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendSubcategoryView(name: String, parentName: String) {
    AppEvents.checkSession()
    FacebookUtils.onSubcategoryView(name, parentName)
    FirebaseUtils.onSubcategoryView(name, parentName)
    CleverTapUtils.onSubcategoryView(name, parentName)
}
