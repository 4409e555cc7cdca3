package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

/**
 * Dados de uma oferta de assinatura Google IAB.
 *
 * @property basePlanId Identificador do plano base.
 * @property offerId Identificador da oferta.
 * @property offerIdToken Token da oferta.
 * @property pricingPhases Lista de fases de precificacao.
 */
@Serializable
internal data class GoogleIabSubscriptionOfferData(
    val basePlanId: String,
    val offerId: String,
    val offerIdToken: String,
    val pricingPhases: List<GoogleIabPricingPhaseData>,
)
