/*
 * Maps the five generic CSS font family keywords to and from the JSON strings used on the wire.
 * Matching uses each constant's value string, not its enum name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

public enum class PublicationStyleOptionsDefaultFontFamily(public val value: String) {

    SERIF("serif"), SANS_SERIF("sans-serif"), MONOSPACE("monospace"), CURSIVE("cursive"), FANTASY("fantasy"),;
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    public companion object {
        /**
         * Built once, on first access, from all the constants, so each parse is a single map
         * lookup, for example "sans-serif" to SANS_SERIF.
         */
        private val valueMapper: Map<String, PublicationStyleOptionsDefaultFontFamily> by lazy {
            mutableMapOf<String, PublicationStyleOptionsDefaultFontFamily>().apply {
                PublicationStyleOptionsDefaultFontFamily.values().forEach {
                    put(it.value, it)
                }
            }
        }

        /**
         * asText means a non-text node is matched by its text form. Any unmatched string,
         * including "SERIF" in upper case, throws IOException.
         */
        @Throws(IOException::class)
        public fun parse(node: JsonNode): PublicationStyleOptionsDefaultFontFamily = valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PublicationStyleOptionsDefaultFontFamily: '" + node.toString() + "'")
    }
}
