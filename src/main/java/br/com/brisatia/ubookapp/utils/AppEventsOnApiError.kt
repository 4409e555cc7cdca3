/*
 * Checks the session, then reports a failed API call's URL and HTTP code to three tracker helpers.
 */
package br.com.brisatia.ubookapp.utils

suspend fun sendApiError(url: String, httpCode: Int) {
    AppEvents.checkSession()
    FirebaseUtils.onApiError(url, httpCode)
    CleverTapUtils.onApiError(url, httpCode)
    FacebookUtils.onApiError(url, httpCode)
}
