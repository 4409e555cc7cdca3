package br.com.brisatia.ubookapp.model.iab

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializador que sanitiza strings durante a serializacao.
 *
 * Este serializador substitui newlines (`\n`, `\r`) por espacos ao serializar;
 * a desserializacao le a string sem alteracoes.
 */
internal object SanitizedStringSerializer : KSerializer<String> {

    /**
     * Declared as a primitive STRING, so the field stays a plain JSON string.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("SanitizedString", PrimitiveKind.STRING)

    /**
     * Each newline becomes one space, so "a\r\nb" is written as "a  b" with two spaces.
     */
    override fun serialize(encoder: Encoder, value: String) {
        encoder.encodeString(
            value
                .replace("\n", " ")           // newline literal
                .replace("\r", " ")
        )
    }

    /**
     * Decoding restores no newlines, so a value that held line breaks comes back with spaces after
     * a round trip.
     */
    override fun deserialize(decoder: Decoder): String = decoder.decodeString()
}
