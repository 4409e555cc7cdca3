package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

/**
 * Detalhes do produto Google IAB.
 *
 * @property productId Identificador do produto.
 * @property title Titulo do produto.
 * @property description Descricao do produto.
 * @property subscriptionOffers Lista de ofertas de assinatura.
 */
@Serializable
internal data class GoogleIabProductDetailsData(
    val productId: String,
    @Serializable(with = SanitizedStringSerializer::class) val title: String,
    @Serializable(with = SanitizedStringSerializer::class) val description: String,
    val subscriptionOffers: List<GoogleIabSubscriptionOfferData>,
)
