/*
 * Reports the start of a license exchange with the product being replaced, which may be null.
 */
package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceProduct
import com.brisatia.helper.EnvironmentHelper

fun sendLicenseExchangeStart(oldProduct: ReferenceProduct?) {
    AppEvents.checkSession()

    // Uses the same eight-environment check as the completion event. Elsewhere, only the session
    // check runs.
    if (EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isAdylBooks() || EnvironmentHelper.isEstudaMais() || EnvironmentHelper.isPequenosLeitores() || EnvironmentHelper.isMaisLeitura() || EnvironmentHelper.isRefuturiza() || EnvironmentHelper.isMiniBooks()) {
        CleverTapUtils.onLicenseExchangeStart(
            oldProduct
        )
    }
}
