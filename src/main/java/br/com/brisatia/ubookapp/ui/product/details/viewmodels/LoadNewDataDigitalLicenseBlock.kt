/*
 * When asked to, checks for a bundle digital license and sets hasInBundleDigitalLicenses to true
 * if one exists; it never sets it false.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

suspend fun ProductDetailsViewModel.loadNewDataDigitalLicenseBlock(
    shouldFetchDigitalLicense: Boolean,
): Unit {
    if(!shouldFetchDigitalLicense) return
    Utils.elapsedTimeLog(CLASS_NAME, "getBundleDigitalLicense") {
        if(getBundleDigitalLicense() != null) hasInBundleDigitalLicenses.value = true
    }
}
