package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.io.okhttp.OkHttpProgressListener
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadProgressListener(
    private val scope: CoroutineScope,
    private val context: Context?
) : OkHttpProgressListener {

    /**
     * Each update posts to the main thread, since dialogs need it. Example: 512 of 2048 bytes
     * gives 25 percent; an unknown or zero length shows 0 percent.
     */
    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        scope.launch(Dispatchers.Main) {
            val percent = if (contentLength > 0) (bytesRead * 100 / contentLength).toInt() else 0
            UIUtil.showProgressDialog(
                context,
                Kite.string.get(R.string.dialog_message_downloading, percent), true
            )
        }
    }

}
