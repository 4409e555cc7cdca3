/*
 * Same flow as the chapter error, but for product data: the response becomes a message with the
 * NORMAL source, the progress dialog is hidden, and an error dialog is shown.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.ProductSystemServiceGetData

class ProductMoreDetailsError(
    private val productData: ProductSystemServiceGetData,
    private val context: Context
) {

    fun show() {
        val responseMessage =
            ResponseUtils.getResponseMessage(productData.response, ResponseSourceEnum.NORMAL)

        UIUtil.hideProgressDialog()

        UIUtil.showErrorDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            responseMessage
        )
    }
}
