/*
 * Applies a loaded ranking result by setting isProductRated from the response's success flag, then
 * logs the total time since loadStartMs.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.os.SystemClock

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.systemservice.ProductSystemServiceLoadRankingData
import com.brisatia.util.Logger

fun ProductDetailsViewModel.loadRatingBlock(
    loadStartMs: Long,
    data: ProductSystemServiceLoadRankingData
) {
    Utils.elapsedTimeLog(CLASS_NAME, "loadRating apply"){
        isProductRated.value = data.response.success
    }
    // loadStartMs must come from SystemClock.elapsedRealtime, or this difference is meaningless.
    Logger.d("[ProductDetailsViewModel : loadRating] TOTAL took ${SystemClock.elapsedRealtime() - loadStartMs}ms")
}
