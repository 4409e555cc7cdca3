package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * A stop pairing a whitespace ratio with a penalty value.
 *
 * @property penalty The penalty value for this stop.
 * @property whitespaceRatio The whitespace ratio for this stop.
 */
data class VerticalWhiteSpacePenaltyStop(
    public val penalty: Int,
    public val whitespaceRatio: Double
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): VerticalWhiteSpacePenaltyStop {
            // Both fields are required; a missing key throws, but a non-numeric value is coerced
            // to 0 rather than rejected.
            val penalty = node.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'penalty'")
            val whitespaceRatio = node.get("whitespaceRatio")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing VerticalWhiteSpacePenaltyStop: 'whitespaceRatio'")
            return VerticalWhiteSpacePenaltyStop(penalty, whitespaceRatio)
        }
    }

    /**
     * Only field pairs are written; the caller opens and closes the object, as
     * VerticalWhitespacePenalizerOptions does around each stop.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)

        generator.writeFieldName("whitespaceRatio")
        generator.writeNumber(this.whitespaceRatio)
    }
}
