/*
 * Hides the progress dialog, then passes the exception's localized message to the listener's
 * onError with both flags false. A null listener only hides the dialog.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.UIUtil
import kotlinx.coroutines.coroutineScope

internal suspend fun reportException(
    listener: ReaderSystemServiceProcessListener?,
    e: Exception
) {
    coroutineScope {
        UIUtil.hideProgressDialog()
        listener?.onError(e.localizedMessage, false, false)
    }
}
