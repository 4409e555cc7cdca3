package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData

/**
 * Function that shows error dialog
 * @param context (Context) Context in which dialog should be shown
 * @param data (NewsSystemServiceGetByNewsItemIdData) Data fetched from NewsSystemService
 */
fun MainFragment.showNewsError(context: Context, data: NewsSystemServiceGetByNewsItemIdData){
    // LOGIN is passed as the response source, so the message is looked up in a different way from
    // showFetchError.
    val message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
    // The message is worked out before the progress dialog is hidden. Neither step depends on the
    // other.
    UIUtil.hideProgressDialog()
    UIUtil.showErrorDialog(
        context,
        Kite.string.get(R.string.dialog_title),
        message
    )
}
