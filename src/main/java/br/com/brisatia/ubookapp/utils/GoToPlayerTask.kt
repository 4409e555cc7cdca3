/*
 * Fetches a catalog product by id, then on the main thread either passes the result and all five
 * reference values to goToPlayerOpenProduct, or calls goToPlayerHideProgress when the response's
 * success flag is false.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun goToPlayerTask(
    catalogId: Long,
    context: Context,
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?,
    refSearch: ReferenceSearch?,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
) {
    // The lookup runs on whatever dispatcher the caller uses. Only the two follow-up calls below
    // are moved to Dispatchers.Main.
    val data = ProductSystemService.get(catalogId, true, true)
    if (data.response.success) {
        withContext(Dispatchers.Main) {
            goToPlayerOpenProduct(
                context,
                data,
                refAction,
                refScreen,
                refSearch,
                refActionForSubscription,
                refScreenForSubscription
            )
        }
    } else {
        // On failure nothing is opened, and the reference values go unused.
        withContext(Dispatchers.Main) {
            goToPlayerHideProgress()
        }
    }
}
