/*
 * Maps each spread slot to the exact string used in JSON. serialize writes that string, and parse
 * looks it up in a map built lazily from values(), matching case-sensitively.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ReaderViewOptionsDefaultStartPageSpreadSlot(val value: String) {
    LEFT("LEFT"),
    RIGHT("RIGHT"),
    AUTO("AUTO");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper: Map<String, ReaderViewOptionsDefaultStartPageSpreadSlot> by lazy {
            val map: MutableMap<String, ReaderViewOptionsDefaultStartPageSpreadSlot> = HashMap()

            values().forEach {
                map.put(it.value, it)
            }

            map
        }

        fun parse(node: JsonNode): ReaderViewOptionsDefaultStartPageSpreadSlot {
            // Text that matches no value, such as "left" or "CENTER", throws an IOException
            // quoting the raw node.
            val found = valueMapper.get(node.asText()) ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewOptionsDefaultStartPageSpreadSlot: '" + node.toString() + "'")

            return found
        }
    }
}
