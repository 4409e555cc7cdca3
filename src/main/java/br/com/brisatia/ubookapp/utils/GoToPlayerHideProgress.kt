/*
 * Dismisses the progress dialog through UIUtil as a suspending inline call.
 */
package br.com.brisatia.ubookapp.utils

internal suspend inline fun goToPlayerHideProgress() = UIUtil.hideProgressDialog()
