/*
 * Checks the session, then passes the nullable product and search references of an episode search
 * to Facebook, Firebase and CleverTap, in that order.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceSearch

suspend fun sendSearchEpisode(refProduct: ReferenceProduct?, refSearch: ReferenceSearch?) {
    AppEvents.checkSession()
    FacebookUtils.onSearchEpisode(refProduct, refSearch)
    FirebaseUtils.onSearchEpisode(refProduct, refSearch)
    CleverTapUtils.onSearchEpisode(refProduct, refSearch)
}
