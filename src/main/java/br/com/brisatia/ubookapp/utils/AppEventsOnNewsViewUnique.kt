/*
 * Sends the unique news-view event to three trackers, gated on a per-session lookup keyed by the
 * "news-view" string and the current session id.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

/**
 * The news counterpart of sendRadioViewUnique: the news view is reported at most once a session.
 */
internal fun sendNewsViewUnique() {
    AppEvents.checkSession()

    val sessionId = ApplicationSession.shared().sessionId
    // Looks up whether "news-view" was already recorded for this session id.
    val eventCheckExists = SharedDataHelper.getEventCheckExistsBySession("news-view", sessionId, true, true)

    // A true lookup result skips all three trackers, so nothing is sent for this call.
    if (!eventCheckExists) {
        FacebookUtils.onNewsViewUnique()
        FirebaseUtils.onNewsViewUnique()
        CleverTapUtils.onNewsViewUnique()
    }
}
