/*
 * Checks the session, then reports a search result click with its terms to Facebook, Firebase and
 * CleverTap.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendSearchResultClick(terms: String?) {
    AppEvents.checkSession()
    FacebookUtils.onSearchResultClick(terms)
    FirebaseUtils.onSearchResultClick(terms)
    CleverTapUtils.onSearchResultClick(terms)
}
