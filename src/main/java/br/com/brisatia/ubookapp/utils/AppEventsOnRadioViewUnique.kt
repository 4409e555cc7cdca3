/*
 * Sends the unique radio view to Facebook, Firebase and CleverTap only when no radio-view event is
 * found for the current session id.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.helper.SharedDataHelper
import com.brisatia.session.ApplicationSession

internal fun sendRadioViewUnique() {
    AppEvents.checkSession()

    val sessionId = ApplicationSession.shared().sessionId
    // The lookup is keyed on the event name and the current session id, so a different session id
    // gives a separate check.
    val eventCheckExists = SharedDataHelper.getEventCheckExistsBySession("radio-view", sessionId, true, true)
    if (!eventCheckExists) {
        FacebookUtils.onRadioViewUnique()
        FirebaseUtils.onRadioViewUnique()
        CleverTapUtils.onRadioViewUnique()
    }
}
