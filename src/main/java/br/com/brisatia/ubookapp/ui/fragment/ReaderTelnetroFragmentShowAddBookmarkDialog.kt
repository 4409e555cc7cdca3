package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brisatia.dataservices.BookmarkDataService
import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper

internal fun ReaderTelnetroFragment.showAddBookmarkDialog() {
    UIUtil.showDoubleChoiceAlert(
        this.context, Kite.string.get(R.string.dialog_message_add_bookmark),
        Kite.string.get(R.string.dialog_title),
        Kite.string.get(R.string.dialog_yes_button),
        Kite.string.get(R.string.dialog_no_button),
        {
            val currentPosition = this.readerView.readingPosition

            // A position with no selectors cannot be stored or shown again, so nothing is saved
            // for it.
            if (currentPosition != null && currentPosition.selectors.isNotEmpty()) {
                val bookmarkData = HashMap<String, String>()

                val mapper = jacksonObjectMapper()
                // The locator is stored as JSON under "epub-telnetro-page"; the remove dialog
                // reads that same key back.
                val result = mapper.writeValueAsString(currentPosition)

                // store data list
                bookmarkData["epub-page"] = "${this@showAddBookmarkDialog.currentPageIndex}"
                bookmarkData["epub-telnetro-page"] = result
                // This is the name worked out by the reading position listener, so it may be
                // empty.
                bookmarkData["epub-chapter-name"] = currentChapterName

                // store new bookmark
                val newBookmarkId = BookmarkDataService.insert(
                    LocalBookmark(
                        0L,
                        0L,
                        this@showAddBookmarkDialog.product.catalogId,
                        this@showAddBookmarkDialog.product.catalogType,
                        0,
                        0L,
                        DateTime.getCurrentDateTime(),
                        CustomerHelper.getToken(),
                        "",
                        0,
                        false,
                        false,
                        "ebook",
                        bookmarkData,
                        DateTime.getCurrentDateTime(),
                        DateTime.getCurrentDateTime()
                    )
                )

                // create sticker
                val bookmark = BookmarkDataService.findById(newBookmarkId)
                // The sticker is shown once the insert returns, marking the current page as
                // bookmarked.
                this@showAddBookmarkDialog.showBookmarkSticker(true)

                // The list may not have loaded yet, so it is created here to keep the new
                // bookmark.
                if (this@showAddBookmarkDialog.bookmarkList == null) {
                    this@showAddBookmarkDialog.bookmarkList = ArrayList()
                }

                this@showAddBookmarkDialog.bookmarkList?.add(bookmark)

                // insert bookmark annotation
                val readValue = mapper.readValue(result, ReaderTelnetroFragmentSpecialReadValue())

                // remove before add
                this@showAddBookmarkDialog.removeBookmarkFromAnnotationLayer(readValue)

                // add
                this@showAddBookmarkDialog.addBookmarkToAnnotationLayer(readValue, bookmark.id.toString())

                Logger.i("[ReaderTelnetroFragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")
            }
        },
        {
            // nothing
        }
    )
}
