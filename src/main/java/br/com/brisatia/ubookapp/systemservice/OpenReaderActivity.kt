/*
 * Hides the progress dialog, then starts the reader for the product with the given list id,
 * preview flag and bookmark.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.MyProduct
import kotlinx.coroutines.coroutineScope

internal suspend fun openReaderActivity(
    context: Context?,
    myProduct: MyProduct,
    listId: Long,
    isPreview: Boolean,
    bookmark: LocalBookmark?
) {
    coroutineScope {
        UIUtil.hideProgressDialog()
        // With a null context the dialog is still hidden, but no reader starts.
        if (context == null) return@coroutineScope

        val i = ReaderActivity.newIntent(
            context, myProduct.product, listId, isPreview, bookmark
        )
        context?.startActivity(i)
    }
}
