package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context

import br.com.brisatia.ubookapp.utils.UIUtil

/**
 * Function that shows loading dialog
 * @param context (Context) Context in which dialog should be shown
 */
fun MainFragment.showNewsLoadingDialog(context: Context){
    // This dialog is hidden by playNewsItem, showNewsError, or the listener's callbacks. If none
    // of them runs, it stays open.
    UIUtil.showProgressDialog(context)
}
