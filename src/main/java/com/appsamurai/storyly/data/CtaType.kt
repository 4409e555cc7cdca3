/*
 * Converts the call-to-action type to and from a JSON string with a custom serializer: writing
 * uses each entry's wire name, and reading is lenient, falling back to Sheet.
 */
package com.appsamurai.storyly.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = CtaType.CtaTypeSerializer::class)
enum class CtaType(val wireName: String) {
    /**
     * Serialize writes wireName, so CTA becomes "cta" and Sheet becomes "sheet", and both decode
     * back to the same entry.
     */
    CTA("cta"), Sheet("sheet");

    companion object {
        val serializer = CtaTypeSerializer()
        val descriptor = PrimitiveSerialDescriptor("CTAType", PrimitiveKind.STRING)
    }
    class CtaTypeSerializer : KSerializer<CtaType> {
        /**
         * Returns the companion's descriptor, so every serializer instance reports the serial name
         * "CTAType" as a primitive string.
         */
        override val descriptor: SerialDescriptor
            get() = Companion.descriptor

        override fun deserialize(decoder: Decoder): CtaType {
            // The match below is exact and case-sensitive, so "CTA" decodes to Sheet.
            val value = decoder.decodeString()
            // Any value other than "cta" is treated as Sheet
            return if (value == "cta") CTA else Sheet
        }

        override fun serialize(encoder: Encoder, value: CtaType) {
            encoder.encodeString(value.wireName)
        }
    }
}
