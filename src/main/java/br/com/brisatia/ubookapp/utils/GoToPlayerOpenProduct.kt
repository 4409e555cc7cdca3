/*
 * Closes the progress dialog, then opens the product held in a ProductSystemServiceGetData through
 * AppUtil. The caller's five reference values are passed along unchanged.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.systemservice.ProductSystemServiceGetData

internal suspend fun goToPlayerOpenProduct(context: Context,
                                           data: ProductSystemServiceGetData,
                                           refAction: ReferenceAction?,
                                           refScreen: ReferenceScreen?,
                                           refSearch: ReferenceSearch?,
                                           refActionForSubscription: ReferenceAction?,
                                           refScreenForSubscription: ReferenceScreen?) {
  // The dialog is hidden before AppUtil.openProduct runs, not after it.
  UIUtil.hideProgressDialog()
  // Only data.product is read from the fetched data. The fixed values, including the "Player"
  // label and the true flag, are the same on every call. The five reference arguments are
  // forwarded in the order received, and any of them may be null.
  AppUtil.openProduct(context, data.product,
                      -1, null, -1, false, null,
                      -1L, true, "Player",
                      refAction, refScreen, refSearch,
                      refActionForSubscription, refScreenForSubscription,
                      null)
}
