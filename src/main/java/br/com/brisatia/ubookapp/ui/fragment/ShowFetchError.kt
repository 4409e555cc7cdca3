package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.ProductSystemServiceGetData

/**
 * Function that shows error dialog
 * @param context (Context) Context in which dialog should be shown
 * @param data (ProductSystemServiceGetData) Data fetched from ProductSystemService
 */
fun MainFragment.showFetchError(context: Context, data: ProductSystemServiceGetData){
    // The progress dialog is hidden before the error dialog opens, so both are never on screen
    // together.
    UIUtil.hideProgressDialog()
    // The message comes from the fetched response. Unlike showNewsError, no response source is
    // passed here.
    val message = ResponseUtils.getResponseMessage(data.response)
    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
}
