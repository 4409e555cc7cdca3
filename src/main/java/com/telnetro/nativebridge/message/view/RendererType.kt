/*
 * Maps the four renderer names to and from JSON strings: serialize writes the constant's value as
 * a JSON string, and parse looks up the node's text in a table built once from all the constants.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class RendererType(public val value: String) {
    FLIP_BOOK("FLIP_BOOK"),
    SINGLE_PAGE_SWIPE("SINGLE_PAGE_SWIPE"),
    SPREAD_SWIPE("SPREAD_SWIPE"),
    STACK("STACK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value);
    }

    companion object {
        private val valueMapper: HashMap<String, RendererType> by lazy {
            val map: HashMap<String, RendererType> = HashMap();

            for (value in values()) {
                map.set(value.value, value)
            }

            map
        }

        public fun parse(node: JsonNode): RendererType {
            // The lookup is exact and case-sensitive, so "flip_book", or a number such as 5 (text
            // "5"), finds no entry and reaches the IOException below.
            val parsedValue: RendererType? = RendererType.valueMapper.get(node.asText());

            if (parsedValue == null) {
                throw IOException("JsonParser: Unexpected enum value for RendererType: '" + node.toString() + "'")
            }

            return parsedValue;
        }
    }
}
