package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.utils.UIUtil

/**
 * Function that shows loading dialog
 * @param context (Context) Context in which dialog should be shown
 */
fun MainFragment.showLoadingDialog(context: Context){
    // This shows a progress dialog and does nothing to hide it. The caller has to make sure a
    // later path calls UIUtil.hideProgressDialog, or the dialog stays on screen.
    UIUtil.showProgressDialog(context)
}
