/*
 * Reports a playback with its optional product and UTM references to three trackers, only when the
 * stored per-day check for the daily-reproduce key returns false. Unlike the daily open, it
 * neither checks the session nor signals changed customer data.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceUtm
import com.brisatia.helper.SharedDataHelper
import com.brisatia.time.DateTime

suspend fun sendDailyReproduce(refProduct: ReferenceProduct?, refUTM: ReferenceUtm?) {
    val checkEvent = SharedDataHelper.getEventCheckExistsByDay("daily-reproduce", DateTime.getCurrentDateTime(), true, true)
    if (!checkEvent) {
        FacebookUtils.onDailyReproduce(refProduct, refUTM)
        FirebaseUtils.onDailyReproduce(refProduct, refUTM)
        CleverTapUtils.onDailyReproduce(refProduct, refUTM)
    }
}
