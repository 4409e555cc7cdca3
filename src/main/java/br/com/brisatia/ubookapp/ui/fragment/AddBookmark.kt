package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// bookmark
private suspend fun addBookmark(fragment: ReaderReadium2Fragment) {
    val data = hashMapOf<String, String>()
    // Stored page is zero-based: Readium position 5 is saved as "4"; a null position is saved as
    // "null".
    data["epub-page"] = (fragment.navigator.currentLocator.value.locations.position?.minus(1)).toString()
    data["epub-href"] = fragment.navigator.currentLocator.value.href.toString()
    data["epub-chapter-name"] =
        fragment.getCurrentChapterName(fragment.navigator.currentLocator.value.href.toString())
    // The full locator lets loadSelectedBookmark restore the exact spot; "epub-href" is its
    // fallback.
    data["locator"] = fragment.navigator.currentLocator.value.toJSON().toString()
        val bookmark = LocalBookmark(
            0, 0, fragment.product.catalogId, fragment.product.catalogType, 0, 0, DateTime.getCurrentDateTime(),
            CustomerHelper.getToken(), "", 0, false, false,
            "ebook", data, DateTime.getCurrentDateTime(), DateTime.getCurrentDateTime()
        )

        val id = BookmarkRepository.insert(bookmark)
        // Re-read by id so the service and list get the stored record, not the unsaved one with id
        // 0.
        val insertedBookmark = BookmarkRepository.findById(id)

        BookmarkSystemService.add(insertedBookmark)

        fragment.showBookmarkSticker(true)
        fragment.bookmarkList.add(insertedBookmark)

        // Only the dialog dismissal is switched to the main thread.
        withContext(Dispatchers.Main) {
            UIUtil.hideProgressDialog()
        }

        Logger.i("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
}
