/*
 * Logs a failed bookmark removal and hides the progress dialog, changing no bookmark data.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.util.Logger

class BookmarkRemovedFailureTask {

    fun run() {
        Logger.d("Failed to remove bookmark")
        UIUtil.hideProgressDialog()
    }
}
