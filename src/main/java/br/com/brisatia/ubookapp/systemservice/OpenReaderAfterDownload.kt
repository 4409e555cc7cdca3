/*
 * Starts the reader for a downloaded product with no bookmark and applies a fade animation. It
 * then hides the progress dialog and reports success to the listener if one is given.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.MyProduct
import kotlinx.coroutines.coroutineScope

internal suspend fun openReaderAfterDownload(
    context: Context?,
    myProduct: MyProduct,
    listId: Long,
    isPreview: Boolean,
    listener: ReaderSystemServiceProcessListener?
) {
    coroutineScope {
        UIUtil.showProgressDialog(context, "", true)

        // With a null context nothing launches, but the dialog still hides and onSuccess still
        // runs.
        if (context != null) {
            val i = ReaderActivity.newIntent(
                context, myProduct.product, listId, isPreview, null
            )
            context.startActivity(i)
        }
        UIUtil.applyFadeAnimation(context)

        UIUtil.hideProgressDialog()
        listener?.onSuccess()
    }
}
