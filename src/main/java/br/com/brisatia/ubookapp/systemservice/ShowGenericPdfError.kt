/*
 * Hides the progress dialog and, when a listener is set, reports the generic request error to it
 * with both flags false.
 */
package br.com.brisatia.ubookapp.systemservice

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

internal fun showGenericPdfError(listener: ReaderSystemServiceProcessListener?) {
    UIUtil.hideProgressDialog()
    if (listener != null) {
        listener.onError(Kite.string.get(R.string.error_generic_request), false, false)
    }
}
