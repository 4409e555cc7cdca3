/*
 * Converts the two text directions to and from JSON strings: serialize writes a constant's value
 * as a bare string, and parse looks a node's text up in a table of all constants' values.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class TextDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val valueMapper: Map<String, TextDirection> by lazy {
            val mapper = mutableMapOf<String, TextDirection>()
            TextDirection.values().forEach { instance -> mapper[instance.value] = instance }
            return@lazy mapper
        }

        fun parse(node: JsonNode): TextDirection {
            // Lookup is exact and case-sensitive: "RTL" yields RTL, "rtl" throws.
            val value = valueMapper[node.asText()]
            if (value != null) {
                return value
            } else {
                throw IOException("JsonParser: Unexpected enum value for TextDirection: '" + node.toString() + "'")
            }
        }
    }
}
