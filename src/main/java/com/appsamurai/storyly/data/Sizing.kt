/*
 * Image sizing mode that is read from and written as its lowercase name string by a custom
 * serializer whose value type is nullable.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Sizing.Serializer::class)
enum class Sizing(val serialName: String) {
    Fit("fit"),
    Fill("fill");

    object Serializer : KSerializer<Sizing?> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Sizing", PrimitiveKind.STRING)

        /**
         * Any string other than exactly "fit" or "fill", including a different case such as "Fit",
         * decodes to null instead of throwing.
         */
        override fun deserialize(decoder: Decoder): Sizing? = when (decoder.decodeString()) {
            "fit" -> Fit
            "fill" -> Fill
            else -> null
        }

        override fun serialize(encoder: Encoder, value: Sizing?) {
            // Null values are skipped, so nothing is written for them.
            if (value != null) encoder.encodeString(value.serialName)
        }
    }
}
