/*
 * Ends a failed read by closing the progress dialog, then giving the listener the message taken
 * from the response.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.systemservice.MyProductSystemServiceAddData

internal fun showReadError(
    listener: ReaderSystemServiceProcessListener?,
    productData: MyProductSystemServiceAddData
) {
    // Runs before the listener call, so the dialog closes even when listener is null and no error
    // is reported.
    UIUtil.hideProgressDialog()
    listener?.onError(
        ResponseUtils.getResponseMessage(productData.response),
        false,
        false
    )
}
