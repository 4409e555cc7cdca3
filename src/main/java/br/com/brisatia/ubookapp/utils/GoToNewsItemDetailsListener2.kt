/*
 * Handles news-opening callbacks by showing or hiding the shared UIUtil progress dialog, ignoring
 * a successful open, and on denied access closing the dialog before starting the subscription flow
 * with the held reference action and screen and two null arguments.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.listener.OpenNewsReadListener

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

internal class GoToNewsItemDetailsListener2(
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
