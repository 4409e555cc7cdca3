/*
 * Calls the series list service for the product's catalog id only when the flag is set, and
 * returns null otherwise; the call is timed and logged under the view model's class name.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.os.SystemClock

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetListBySerieIdData
import com.brisatia.util.Logger

internal fun fetchSeries(
    shouldFetchSeries: Boolean,
    model: ProductDetailsViewModel,
    product: Product
): ProductSystemServiceGetListBySerieIdData? =
    if (shouldFetchSeries) {
        val source = model::class.java.simpleName
        // elapsedRealtime is monotonic, so the measured duration ignores wall-clock changes.
        val start = SystemClock.elapsedRealtime()
        // Logs how long the call took, even when it throws
        try {
            ProductSystemService.getListBySerieId(product.catalogId, 0, 50)
        } finally {
            Logger.d(
                "[Utils : elapsedTimeLog] source='" + source + "' step='getListBySerieId'  took " +
                    (SystemClock.elapsedRealtime() - start) + "ms"
            )
        }
    } else null
