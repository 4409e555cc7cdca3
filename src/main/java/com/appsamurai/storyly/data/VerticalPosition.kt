/*
 * Converts vertical positions to and from lowercase strings with a custom nullable serializer:
 * decoding reads one string, and encoding writes a non-null value's serialName.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = VerticalPosition.Serializer::class)
internal enum class VerticalPosition(val serialName: String) {
    Top("top"),
    Center("center"),
    Bottom("bottom");

    /**
     * Declared over VerticalPosition? so that deserialize may return null for an unrecognized
     * string.
     */
    object Serializer : KSerializer<VerticalPosition?> {
        /**
         * The string kind matches the single decodeString and encodeString calls below.
         */
        override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor("VerticalPosition", PrimitiveKind.STRING)

        /**
         * Exact matches only; an unknown position decodes to null.
         */
        override fun deserialize(decoder: Decoder): VerticalPosition? = when (decoder.decodeString()) {
            "top" -> Top
            "center" -> Center
            "bottom" -> Bottom
            else -> null
        }

        /**
         * A null value writes nothing, mirroring the null produced for unknown input.
         */
        override fun serialize(encoder: Encoder, value: VerticalPosition?) {
            // The text written is serialName, not the constant's name, so Bottom is encoded as
            // "bottom".
            if (value != null) encoder.encodeString(value.serialName)
        }
    }
}
