/*
 * Serializable result holding a tag, a list of product detail entries and an error string read and
 * written through SanitizedStringSerializer.
 */
package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.Serializable

@Serializable
internal data class GoogleIabPlanDataResult(
        val tag: String,
        val data: List<GoogleIabProductDetailsData>,
        @Serializable(with = SanitizedStringSerializer::class) val error: String,
)
