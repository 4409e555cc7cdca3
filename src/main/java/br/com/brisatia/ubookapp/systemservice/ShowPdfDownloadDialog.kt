/*
 * Shows a progress dialog with the downloading message, formatted with 0 as its argument, and
 * passes true through to UIUtil.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

internal fun showPdfDownloadDialog(context: Context?) {
    UIUtil.showProgressDialog(context, Kite.string.get(R.string.dialog_message_downloading, 0), true)
}
