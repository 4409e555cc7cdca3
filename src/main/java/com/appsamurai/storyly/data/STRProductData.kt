/*
 * Holds product items grouped by ProductGroup and converts them to and from a serialized list of
 * groups through a custom serializer. Decoding gives a map keyed by the decoded groups. Encoding
 * writes only the keys, so item lists never survive a round trip.
 */
package com.appsamurai.storyly.data

import com.appsamurai.storyly.data.managers.product.STRProductItem
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = STRProductData.Serializer::class)
internal data class STRProductData(
    val products: Map<ProductGroup, List<STRProductItem>>?
) {
    object Serializer : KSerializer<STRProductData> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("STRProductData", PrimitiveKind.STRING)

        // Only the group keys are encoded; each group starts with an empty item list.
        override fun deserialize(decoder: Decoder): STRProductData {
            // associateWith keeps one entry per distinct group, so duplicate groups in the input
            // collapse into a single key.
            val products = decoder.decodeSerializableValue(ListSerializer(ProductGroup.Serializer))
                .associateWith { listOf<STRProductItem>() }
                .toMutableMap()
            return STRProductData(products)
        }

        override fun serialize(encoder: Encoder, value: STRProductData) {
            // A null products map is written as an empty list, so it decodes back as an empty map
            // rather than null.
            encoder.encodeSerializableValue(ListSerializer(ProductGroup.Serializer), value.products?.keys?.toList() ?: emptyList())
        }
    }
}
