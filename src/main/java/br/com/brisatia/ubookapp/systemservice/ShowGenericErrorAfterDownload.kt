/*
 * Hides the progress dialog and reports the generic request error string to the listener's onError
 * with both flags false. Its body matches showGenericError and showGenericErrorOnDownload.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.coroutineScope

internal suspend fun showGenericErrorAfterDownload(listener: ReaderSystemServiceProcessListener?) {
    coroutineScope {
        UIUtil.hideProgressDialog()
        listener?.onError(Kite.string.get(R.string.error_generic_request), false, false)
    }
}
