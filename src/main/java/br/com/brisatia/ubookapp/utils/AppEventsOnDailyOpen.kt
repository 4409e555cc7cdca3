/*
 * Reports an app open with its optional UTM reference to three trackers, then signals changed
 * customer data.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.SharedDataHelper
import com.brisatia.time.DateTime

suspend fun sendDailyOpen(refUTM: ReferenceUtm?) {
    val checkEvent = SharedDataHelper.getEventCheckExistsByDay("daily-app-open", DateTime.getCurrentDateTime(), true, true)
    // This only happens when the stored per-day check for the daily-app-open key returns false.
    if (!checkEvent) {
        FacebookUtils.onDailyOpen(refUTM)
        FirebaseUtils.onDailyOpen(refUTM)
        CleverTapUtils.onDailyOpen(refUTM)

        AppEvents.onCustomerDataChanged()
    }
}
