/*
 * Turns a failed PDF-file response into a message through ResponseUtils, hides the progress dialog
 * and passes the message to the listener.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.systemservice.EbookSystemServiceGetPdfFileData

internal fun showPdfResponseError(it: EbookSystemServiceGetPdfFileData, listener: ReaderSystemServiceProcessListener?) {
    val errorMessage = ResponseUtils.getResponseMessage(it.response)
    UIUtil.hideProgressDialog()
    // Without a listener, the message is dropped once the dialog has closed.
    if (listener != null) {
        listener.onError(errorMessage, false, false)
    }
}
