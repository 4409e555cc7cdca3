/*
 * After a successful bookmark removal, logs it, hides the progress dialog and has the fragment
 * refresh its bookmark list.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.util.Logger

class BookmarkRemovedSuccessTask(private val fragment: ProductDetailsFragment) {

    fun run() {
        Logger.d("Bookmark removed with success")
        UIUtil.hideProgressDialog()
        fragment.updateDataForBookmarkList()
    }
}
