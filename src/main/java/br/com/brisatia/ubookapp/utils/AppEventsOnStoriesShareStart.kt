/*
 * Checks the session, then reports a started stories share with its channel and type, calling
 * Firebase first, then Facebook and CleverTap.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

suspend fun sendStoriesShareStart(refProduct: ReferenceProduct?, storiesChannel: String,  storiesType: String) {
    AppEvents.checkSession()
    FirebaseUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
    FacebookUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
    CleverTapUtils.onStoriesShareStart(refProduct, storiesChannel, storiesType)
}
