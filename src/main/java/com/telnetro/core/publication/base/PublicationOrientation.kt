/*
 * Lists the allowed content orientations, each with a string value that equals its name.
 * `serialize` writes that value as a JSON string. `parse` maps a node's text back to a constant
 * and throws IOException for any other text.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class PublicationOrientation(val value: String) {
    /**
     * Limit the content view to landscape orientation.
     *
     */
    LANDSCAPE("LANDSCAPE"),

    /**
     * Limit the content view to portrait orientation.
     *
     */
    PORTRAIT("PORTRAIT"),

    /**
     * Enable automatic orientation.
     *
     */
    AUTO("AUTO");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Filled on first use with one entry per constant, three in all, for example "PORTRAIT" →
         * PORTRAIT.
         */
        private val valueMapper: Map<String, PublicationOrientation> by lazy {
            val valueMapper: MutableMap<String, PublicationOrientation> = HashMap()

            values().forEach { type ->
                valueMapper[type.value] = type
            }

            valueMapper
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): PublicationOrientation {
            // The lookup is case-sensitive, so "portrait" matches no entry and reaches the throw
            // below.
            val value = valueMapper[node.asText()]

            if (value != null) {
                return value
            }

            throw IOException("JsonParser: Unexpected enum value for PublicationOrientation: '$node'")
        }
    }
}
