/*
 * Text alignment that is read from and written as a lowercase name string, using a serializer
 * whose value type is nullable so that unrecognized input yields null instead of failing decoding.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = TextAlignment.Serializer::class)
internal enum class TextAlignment(val serialName: String) {
    Start("start"),
    Center("center"),
    End("end");

    object Serializer : KSerializer<TextAlignment?> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TextAlignment", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): TextAlignment? {
            // Matching is exact and case-sensitive, so "Center" or "left" decode to null.
            return when (decoder.decodeString()) {
                "start" -> Start
                "center" -> Center
                "end" -> End
                else -> null
            }
        }

        override fun serialize(encoder: Encoder, value: TextAlignment?) {
            // A null alignment writes no value at all; otherwise serialName is the same string
            // deserialize accepts, so Start, Center and End round-trip unchanged.
            value?.let { encoder.encodeString(value.serialName) }
        }
    }
}
