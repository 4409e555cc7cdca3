package br.com.brisatia.ubookapp.ui.fragment

private fun hideStickerAndUpdate(fragment: ReaderReadium2Fragment) {
    // The sticker is cleared first; the refresh then recomputes it for the current page.
    fragment.showBookmarkSticker(false)
    fragment.updateBookmarkOnCurrentPage()
}
