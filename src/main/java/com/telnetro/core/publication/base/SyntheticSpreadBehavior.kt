package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class SyntheticSpreadBehavior(val value: String) {
    /**
     * Does not generate any synthetic spreads.
     *
     */
    NONE("NONE"),

    /**
     * Generates synthetic spreads only when in landscape orientation.
     *
     */
    LANDSCAPE("LANDSCAPE"),

    /**
     * Generates synthetic spreads in both portrait and landscape orientations.
     *
     */
    BOTH("BOTH"),

    /**
     * Generate synthetic spreads when a horizontal page progression has been requested. This means that for immersive mode
     * spreads will be generated in both landscape and portrait modes, and for paginated mode spreads will only be
     * generated in landscape mode.
     *
     */
    AUTO("AUTO");

    /**
     * Writes only the string value; the field name or array position must come from the caller.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built lazily from the enum values, so each constant's value string must be unique or a
         * later one would replace an earlier one.
         */
        private val valueMapper: Map<String, SyntheticSpreadBehavior> by lazy {
            val valueMapper: MutableMap<String, SyntheticSpreadBehavior> = HashMap()

            values().forEach { type ->
                valueMapper[type.value] = type
            }

            valueMapper
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): SyntheticSpreadBehavior {
            // Values that are not exact matches, including lower case names, JSON null or numbers,
            // fail with an IOException naming the node, since nothing falls back to a default.
            val value = valueMapper[node.asText()]

            if (value != null) {
                return value
            }

            throw IOException("JsonParser: Unexpected enum value for SyntheticSpreadBehavior: '$node'")
        }
    }
}
