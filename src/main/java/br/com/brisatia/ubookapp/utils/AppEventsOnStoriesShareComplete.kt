/*
 * Checks the session, then reports a completed stories share with its channel, type and background
 * to three trackers.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct

suspend fun sendStoriesShareComplete(refProduct: ReferenceProduct?, storiesChannel: String, storiesType: String, storiesBackground: String) {
    AppEvents.checkSession()
    // Firebase is called before Facebook here, the reverse of the order in the search senders.
    FirebaseUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
    FacebookUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
    CleverTapUtils.onStoriesShareComplete(refProduct, storiesChannel, storiesType, storiesBackground)
}
