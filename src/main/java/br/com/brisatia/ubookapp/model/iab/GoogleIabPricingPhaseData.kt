/*
 * Serializable record of one pricing phase, holding both the display price and the amount in
 * micros, where 9990000 micros means 9.99 in the currency code.
 */
package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

@Serializable
data class GoogleIabPricingPhaseData(
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String,
        val billingPeriod: String,
        val recurrenceMode: Int,
)
