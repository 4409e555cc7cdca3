package br.com.brisatia.ubookapp.ui.fragment

class ReaderBookmarkDeleteClose(
    private val fragment: ReaderReadium2Fragment
) {
    /**
     * Refreshes the current page's bookmark indicator after a deletion.
     */
    suspend operator fun invoke() {
        fragment.updateBookmarkOnCurrentPage()
    }
}
