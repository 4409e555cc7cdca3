/*
 * Checks the session, then reports a category view by name to three trackers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendCategoryView(name: String) {
    AppEvents.checkSession()
    FacebookUtils.onCategoryView(name)
    FirebaseUtils.onCategoryView(name)
    CleverTapUtils.onCategoryView(name)
}
