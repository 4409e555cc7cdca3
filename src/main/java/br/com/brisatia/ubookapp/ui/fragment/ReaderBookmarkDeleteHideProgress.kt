package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil

class ReaderBookmarkDeleteHideProgress {
    /**
     * Hides the shared progress dialog once a deletion finishes.
     */
    suspend operator fun invoke() {
        UIUtil.hideProgressDialog()
    }
}
