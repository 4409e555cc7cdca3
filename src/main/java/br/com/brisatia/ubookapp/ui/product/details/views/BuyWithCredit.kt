/*
 * Buys a catalog item with account credit from a product details fragment and shows the result in
 * a dialog. The purchase request runs on the caller's coroutine context. The UI work then switches
 * to the main thread, where both branches hide the progress dialog before anything else is shown.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductDetailsFragment.buyWithCredit(catalogId: Long, onSuccess: (() -> Unit)?) {
    val data = ProductSystemService.buyItemWithCredit(catalogId)

    if (data.response.success) {
        // Customer data is refreshed only after a successful purchase, before any UI work.
        CustomerSystemService.getData()

        withContext(Dispatchers.Main) {

            UIUtil.hideProgressDialog()

            // When the fragment has no context, no dialog appears, but the progress dialog is
            // still hidden.
            context?.also { context ->
                UIUtil.showSuccessDialog(
                    context,
                    Kite.string[R.string.dialog_title],
                    Kite.string[R.string.dialog_message_sucessfully_bought_with_credit]
                )
            }

            // This callback runs even when no context was available and no dialog was shown.
            onSuccess?.invoke()
        }
    } else {
        withContext(Dispatchers.Main) {

            UIUtil.hideProgressDialog()

            context?.also { context ->
                if (data.response.message == "notEnoughCredit") {
                    UIUtil.showErrorDialog(
                        context,
                        Kite.string[R.string.dialog_title_not_enough_credit],
                        Kite.string[R.string.dialog_message_not_enough_credit]
                    )
                } else {
                    UIUtil.showErrorDialog(
                        context,
                        Kite.string[R.string.dialog_title],
                        ResponseUtils.getResponseMessage(data.response)
                    )
                }
            }
        }
    }
}
