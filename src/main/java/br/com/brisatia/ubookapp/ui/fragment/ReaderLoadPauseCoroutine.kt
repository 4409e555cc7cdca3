package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil
import com.brisatia.domain.LocalPause
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

class ReaderLoadPauseCoroutine(
    private val pauseFound: LocalPause?,
    private val fragment: ReaderReadium2Fragment
) {
    /**
     * A bookmark handed in explicitly wins over the saved pause, because its locator is applied
     * after the pause locator.
     */
    suspend operator fun invoke(scope: CoroutineScope): Job {
        pauseFound?.let { pause ->
            val pauseData = pause.data
            if (pauseData != null && pauseData.containsKey("locator")) {
                // An empty, malformed or unparseable locator string yields null, so the reader
                // opens without a saved position rather than failing.
                val lastLocator = try {
                    val locatorpauseData =
                        TypeUtil.getStringFromObject(pauseData["locator"], "")
                    if (locatorpauseData.isNotEmpty()) {
                        val obj = JSONObject(locatorpauseData)
                        Locator.fromJSON(obj)
                    } else {
                        null
                    }
                } catch (exception: Exception) {
                    null
                }

                fragment.initialLocator = lastLocator
                // Start and end both take the current progress, so a session begins with zero
                // consumed span.
                fragment.consumptionStartPosition = fragment.currentProgress.toInt()
                fragment.consumptionEndPosition = fragment.currentProgress.toInt()
            }
        }

        fragment.initialBookmark?.let { bookmark ->
            val locator = fragment.getLocatorFromBookmark(bookmark)
            locator?.let { fragment.initialLocator = it }
            // Cleared after use so the same bookmark is not reapplied on a later load.
            fragment.initialBookmark = null
        }

        fragment.loadPublication()

        // The bookmark list loads off the main thread; the page indicator is refreshed on Main
        // once the list is in place.
        return scope.launch(Dispatchers.IO) {
            fragment.bookmarkList = fragment.loadBookmarkList(fragment.product)
            withContext(Dispatchers.Main) {
                fragment.updateBookmarkOnCurrentPage()
            }
        }
    }
}
