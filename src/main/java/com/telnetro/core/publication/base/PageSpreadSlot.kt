/*
 * Converts the fixed set of page spread slot values to and from JSON strings. serialize writes the
 * value text, and parse looks that text up in a table built on first use.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageSpreadSlot(val value: kotlin.String) {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    CENTER("CENTER"),
    AUTO("AUTO")
    ;




    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {


        private val valueMapper: HashMap<String, PageSpreadSlot> by lazy {
            val map = HashMap<String, PageSpreadSlot>()
            values().forEach {
                map[it.value] = it
            }
            return@lazy map
        }
        fun parse(node: JsonNode): PageSpreadSlot {
            // The lookup is exact and case-sensitive, so "left" throws IOException, and the
            // message quotes the raw node.
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageSpreadSlot: '${node}'")
        }

    }

}
