/*
 * Checks the session, then reports a search with its terms and filter to Facebook, Firebase and
 * CleverTap.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendSearch(terms: String?, filter:String) {
    AppEvents.checkSession()
    FacebookUtils.onSearch(terms, filter)
    FirebaseUtils.onSearch(terms, filter)
    CleverTapUtils.onSearch(terms, filter)
}
