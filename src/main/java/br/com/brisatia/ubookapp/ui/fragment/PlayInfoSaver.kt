package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.Event
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.UUID

/**
 * Records two events per call: "elapsed" progress and a "consumption" span between the given
 * positions.
 */
internal class PlayInfoSaver(
    private val fragment: ReaderReadium2Fragment,
    private val consumptionStartPosition: Int,
    private val consumptionEndPosition: Int
) {

    fun save() {
        // The position entry becomes the text "null" when the locator has no position.
        val elapsedData = hashMapOf(
            "catalog-id" to fragment.product.catalogId.toString(),
            "event-at" to DateTime.getCurrentTimestampInSecondsAsString(),
            "progress" to fragment.currentProgress.toString(),
            "token" to CustomerHelper.getToken(),
            "source" to "android",
            "position" to fragment.navigator.currentLocator.value.locations.position.toString()
        )
        val elapsed = Event(0L, "elapsed", elapsedData, false, DateTime.getCurrentDateTime())
        EventRepository.insert(elapsed)

        val consumptionData = hashMapOf(
            "token" to CustomerHelper.getToken(),
            "active-subscription-id" to CustomerHelper.getSubscriptionId().toString(),
            "content-consumption-source-id" to "1",
            "source-id" to fragment.product.catalogId.toString(),
            "source-chapter-id" to "0",
            "unique-id" to UUID.randomUUID().toString(),
            "event-at" to DateTime.getCurrentTimestampInMillisecondsAsString(),
            "start-position" to consumptionStartPosition.toString(),
            "end-position" to (consumptionEndPosition + 1).toString(),
            "total-size" to fragment.consumptionTotalSize.toString(),
            "chapter-file" to "",
            "chapter-revision" to "0"
        )
        // Always sets is-preview to "yes" or "no", never leaves it absent.
        if (fragment.previewMode) {
            consumptionData["is-preview"] = "yes"
        } else {
            consumptionData["is-preview"] = "no"
        }

        EventRepository.insert(Event(0L, "consumption", consumptionData, false, DateTime.getCurrentDateTime()))
        Logger.i("[ReaderReadium2Fragment : savePlayInfo] Play info adicionado com sucesso")
        // Token is subtracted from the logged maps so it never reaches the log; the stored events
        // keep it.
        Logger.d("[ReaderReadium2Fragment : savePlayInfo] Elapsed: ${elapsedData - "token"}")
        Logger.d("[ReaderReadium2Fragment : savePlayInfo] Consumption: ${consumptionData - "token"}")
    }
}
