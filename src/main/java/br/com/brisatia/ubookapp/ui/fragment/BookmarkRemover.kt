package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.TypeUtil

import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes the stored bookmark(s) matching the page currently shown; suspends and switches to the
 * main dispatcher only for UI refreshes.
 */
internal class BookmarkRemover(private val fragment: ReaderReadium2Fragment) {

    suspend fun removeBookmark() {
        fragment.bookmarkList = fragment.loadBookmarkList(fragment.product)

        for (bm in fragment.bookmarkList) {

            if (bm.data.containsKey("epub-page") && bm.data.containsKey("epub-href")) {
                // Throws NumberFormatException if the stored page is missing as text or not
                // numeric, since the default is an empty string.
                val bmPage = TypeUtil.getStringFromObject(bm.data["epub-page"], "").toInt()
                val bmHref = TypeUtil.getStringFromObject(bm.data["epub-href"], "")

                if (bmHref == fragment.navigator.currentLocator.value.href.toString()) {
                    // Without a locator position the page cannot be compared, so the bookmark is
                    // skipped.
                    val position = fragment.navigator.currentLocator.value.locations.position ?: continue
                    // Stored page is zero-based while the locator position is one-based, e.g.
                    // position 5 matches page 4.
                    if (bmPage == position - 1) {
                        val localBm = BookmarkSystemService.remove(bm)
                        when {
                            localBm.response.success -> {
                                // Local copy is deleted only after the service reports success, so
                                // a failed removal keeps it.
                                BookmarkRepository.removeById(bm.id)
                                withContext(Dispatchers.Main) {
                                    refreshBookmarksAfterRemoval(fragment)
                                }
                                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Bookmark deletado com sucesso")
                            }
                            else -> {
                                Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick] Falha ao deletar o Bookmark")
                            }
                        }
                    }
                }
            }
        }
        // Reloaded after the loop because matches may have been removed; every duplicate on the
        // same page is removed.
        fragment.bookmarkList = fragment.loadBookmarkList(fragment.product)
        withContext(Dispatchers.Main) {
            refreshBookmarkList(fragment)
        }
    }
}
