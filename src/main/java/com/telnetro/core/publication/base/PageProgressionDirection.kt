/*
 * Represents page order as left-to-right, right-to-left or AUTO, and converts each constant to and
 * from the identical string in JSON.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageProgressionDirection(val value: String) {
    LTR("LTR"),
    RTL("RTL"),
    AUTO("AUTO");

    companion object {
        private val valueMapper by lazy {
            val enumMap = mutableMapOf<String, PageProgressionDirection>()
            PageProgressionDirection.values().forEach {
                enumMap.put(it.value, it)
            }

            enumMap
        }

        /**
         * Uses asText, so a non-text node is matched by its text form: the number 1 becomes "1",
         * matches no entry, and throws IOException.
         */
        fun parse(node: JsonNode): PageProgressionDirection {
            return valueMapper[node.asText()] ?: throw IOException(
                "JsonParser: Unexpected enum value for PageProgressionDirection: '${node.toString()}'"
            )
        }
    }
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
