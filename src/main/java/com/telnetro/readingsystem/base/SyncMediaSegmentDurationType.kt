/*
 * Converts duration kinds to and from JSON strings: serialize writes the constant's value, and
 * parse looks up the node's text in a lazily built value-to-constant table.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaSegmentDurationType(val value: String) {

    FIXED("FIXED"),

    UNKNOWN("UNKNOWN");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        private val valueMapper: Map<String, SyncMediaSegmentDurationType> by lazy {
            val result = HashMap<String, SyncMediaSegmentDurationType>()
            for (item in values()) {
                result[item.value] = item
            }
            result
        }

        fun parse(node: JsonNode): SyncMediaSegmentDurationType {
            // asText does not check the node type, so a number such as 5 is looked up as "5",
            // matches nothing and raises IOException.
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSegmentDurationType: '${node}'")
        }
    }
}
