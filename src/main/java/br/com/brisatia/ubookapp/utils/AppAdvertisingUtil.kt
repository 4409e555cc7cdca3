package br.com.brisatia.ubookapp.utils

/**
 * Only the answer to canShowAds is kept here.
 */
object AppAdvertisingUtil {

    // Ads are currently never shown.
    fun canShowAds(adUnitId: String?): Boolean {
        return false
    }
}
