/*
 * Failure path for opening news details: it only dismisses the progress dialog.
 */
package br.com.brisatia.ubookapp.utils

internal suspend fun openNewsDetailsFailureTask() {
    UIUtil.hideProgressDialog()
}
