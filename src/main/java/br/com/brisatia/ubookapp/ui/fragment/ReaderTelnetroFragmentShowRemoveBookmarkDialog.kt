package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brisatia.dataservices.BookmarkDataService

internal fun ReaderTelnetroFragment.showRemoveBookmarkDialog() {
    UIUtil.showDoubleChoiceAlert(
        this.context, Kite.string.get(R.string.dialog_message_remove_bookmark_from_page),
        Kite.string.get(R.string.dialog_title),
        Kite.string.get(R.string.dialog_yes_button),
        Kite.string.get(R.string.dialog_no_button),
        {
            // With a null list the loop below finds nothing, so the dialog does nothing.
            if (this@showRemoveBookmarkDialog.bookmarkList == null) {
                this@showRemoveBookmarkDialog.bookmarkList = ArrayList()
            }

            for (bookmark in this@showRemoveBookmarkDialog.bookmarkList!!) {
                // Only the bookmark shown on the current page is removed.
                if (bookmark.id == this@showRemoveBookmarkDialog.currentBookmarkId) {
                    bookmark.apply {
                        if (this.data != null) {
                            val telnetroBookmarkData = TypeUtil.getStringFromObject(
                                this.data!!.get("epub-telnetro-page"),
                                ""
                            )

                            // Bookmarks without a stored locator are still deleted from the
                            // database; only the annotation step is skipped.
                            if (telnetroBookmarkData.length > 0) {
                                // read bookmark annotation position
                                val mapper = jacksonObjectMapper()
                                val readValue = mapper.readValue(
                                    telnetroBookmarkData,
                                    ReaderTelnetroFragmentDeleteBookmarkReadValue()
                                )

                                // remove annotation
                                removeBookmarkFromAnnotationLayer(readValue)
                            }
                        }
                    }

                    // remove from database
                    BookmarkDataService.removeById(bookmark.id)

                    // refresh list
                    this@showRemoveBookmarkDialog.bookmarkList = this@showRemoveBookmarkDialog.loadBookmarkList(
                        this@showRemoveBookmarkDialog.product
                    )
                    // Runs after reloading so the page indicator reflects the database, not the
                    // old list.
                    this@showRemoveBookmarkDialog.updateBookmarkOnCurrentPage()
                    // The loop stops here because bookmarkList was just replaced and must not be
                    // iterated further.
                    break
                }
            }
        },
        {
            // nothing
        }
    )
}
