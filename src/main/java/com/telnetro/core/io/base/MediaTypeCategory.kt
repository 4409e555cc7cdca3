/*
 * Names four broad kinds of media and converts them to and from JSON strings: serialize writes the
 * constant's value, and parse looks a node's text up in a table of all values, throwing
 * IOException on no match.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaTypeCategory(val value: String) {
    FONT("FONT"),
    IMAGE("IMAGE"),
    VIDEO("VIDEO"),
    AUDIO("AUDIO");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val valueMapper: Map<String, MediaTypeCategory> by lazy {
            val mapper = mutableMapOf<String, MediaTypeCategory>()
            MediaTypeCategory.values().forEach { instance -> mapper[instance.value] = instance }
            return@lazy mapper
        }

        fun parse(node: JsonNode): MediaTypeCategory {
            // Matching is case-sensitive, so "image" throws while "IMAGE" yields IMAGE.
            val value = valueMapper[node.asText()]
            if (value != null) {
                return value
            } else {
                throw IOException("JsonParser: Unexpected enum value for MediaTypeCategory: '" + node.toString() + "'")
            }
        }
    }
}
