package br.com.brisatia.ubookapp.ui.fragment

import androidx.fragment.app.FragmentManager

import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog

private fun showBookmarkListDialog(fragment: ReaderReadium2Fragment) {

    val readerBookmarkListDialog = ReaderBookmarkListDialog.newInstance(
        fragment.product.catalogId, fragment.product.engine
    )
    // The dialog reports its selection back to this fragment.
    readerBookmarkListDialog.listener = fragment
    val ft: FragmentManager = fragment.parentFragmentManager
    readerBookmarkListDialog.show(ft, "")

    // Runs right after show(), which only schedules the dialog.
    fragment.updateBookmarkOnCurrentPage()
}
