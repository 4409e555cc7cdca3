package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil

private fun hideProgressAndUpdate(fragment: ReaderReadium2Fragment) {
    // The progress dialog closes before the current page's bookmark state is refreshed.
    UIUtil.hideProgressDialog()
    fragment.updateBookmarkOnCurrentPage()
}
