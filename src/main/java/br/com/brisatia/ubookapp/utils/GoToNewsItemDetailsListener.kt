/*
 * Implements OpenNewsReadListener with progress-dialog handling: onShowLoading and onHideLoading
 * toggle the shared dialog through UIUtil, and onOpen does nothing. onCannotAccess closes the
 * dialog, then opens the subscription flow with the stored reference action and screen, passing
 * null for the other two arguments.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.listener.OpenNewsReadListener

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

internal class GoToNewsItemDetailsListener(
        private val context: Context?,
        private val refActionForSubscription: ReferenceAction?,
        private val refScreenForSubscription: ReferenceScreen?
) : OpenNewsReadListener {
    override fun onShowLoading() {
        UIUtil.showProgressDialog(context)
    }

    override fun onHideLoading() {
        UIUtil.hideProgressDialog()
    }

    override fun onOpen() {
    }

    override fun onCannotAccess() {
        UIUtil.hideProgressDialog()
        AppUtil.goToSubscription(
                context,
                null,
                null,
                refActionForSubscription,
                refScreenForSubscription)
    }
}
