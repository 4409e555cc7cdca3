/*
 * Reports a completed license exchange by passing the old and new products, either possibly null,
 * to the CleverTap helper only.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.helper.EnvironmentHelper

fun sendLicenseExchangeComplete(oldProduct: ReferenceProduct?, newProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    // Only these eight environments send the event. In any other environment, only the session
    // check runs.
    if (EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isAdylBooks() || EnvironmentHelper.isEstudaMais() || EnvironmentHelper.isPequenosLeitores() || EnvironmentHelper.isMaisLeitura() || EnvironmentHelper.isRefuturiza() || EnvironmentHelper.isMiniBooks()) {
        CleverTapUtils.onLicenseExchangeComplete(oldProduct, newProduct)
    }
}
