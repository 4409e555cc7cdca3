/*
 * Turns the response in the epub file data into a message with ResponseUtils and hides the
 * progress dialog. It then sends that message to the listener's onError with both flags false.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.systemservice.EbookSystemServiceGetEpubFileData
import kotlinx.coroutines.coroutineScope

internal suspend fun reportResponseError(
    data: EbookSystemServiceGetEpubFileData,
    listener: ReaderSystemServiceProcessListener?
) {
    coroutineScope {
        val responseMessage = ResponseUtils.getResponseMessage(data.response)
        UIUtil.hideProgressDialog()
        listener?.onError(responseMessage, false, false)
    }
}
