/*
 * Shows the progress dialog with the downloading message at 0 percent, which later progress
 * updates replace with the real percent.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.coroutineScope

internal suspend fun showDownloadingDialog(context: Context?) {
    coroutineScope {
        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_message_downloading, 0), true
        )
    }
}
