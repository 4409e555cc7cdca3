/*
 * Shows the error for a chapter fetch: the message is taken from the response with the NORMAL
 * source, the progress dialog is hidden, and then an error dialog with the common title appears.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.ProductSystemServiceGetChapterData

class ProductMoreDetailsChapterError(
    private val data: ProductSystemServiceGetChapterData,
    private val context: Context
) {

    fun show() {
        val responseMessage =
            ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.NORMAL)

        UIUtil.hideProgressDialog()

        UIUtil.showErrorDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            responseMessage
        )
    }
}
