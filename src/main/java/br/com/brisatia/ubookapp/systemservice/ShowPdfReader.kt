/*
 * Closes the progress dialog and starts ReaderActivity for the product, list id, preview flag and
 * bookmark.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.MyProduct

internal fun showPdfReader(context: Context?, myProduct: MyProduct, listId: Long, isPreview: Boolean, bookmark: LocalBookmark?) {
    UIUtil.hideProgressDialog()
    // The dialog is hidden before this check, so it closes even when no context is available to
    // start the reader.
    if (context == null) return
    val intent = ReaderActivity.newIntent(context, myProduct.product, listId, isPreview, bookmark)
    context?.startActivity(intent)
}
