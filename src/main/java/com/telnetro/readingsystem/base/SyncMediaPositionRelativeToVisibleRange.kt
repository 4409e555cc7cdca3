/*
 * Converts each constant to and from a JSON string equal to its name: parse looks the text up in a
 * lazily built map, and serialize writes it back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaPositionRelativeToVisibleRange(val value: String) {

    VISIBLE("VISIBLE"),

    NEXT("NEXT"),

    PREVIOUS("PREVIOUS"),

    AFTER_NEXT("AFTER_NEXT"),

    BEFORE_PREVIOUS("BEFORE_PREVIOUS"),

    NO_MATCHING_DOCUMENT("NO_MATCHING_DOCUMENT");

    companion object {

        /**
         * Built once on first access and keyed by each constant's value, so matching is exact and
         * case-sensitive.
         */
        private val valueMapper: Map<String, SyncMediaPositionRelativeToVisibleRange> by lazy {
            val map = HashMap<String, SyncMediaPositionRelativeToVisibleRange>()
            values().forEach {
                map[it.value] = it
            }
            map
        }

        /**
         * Uses the node's text form, so "visible" or any other unmatched text throws an
         * IOException that quotes the raw node.
         */
        fun parse(node: JsonNode): SyncMediaPositionRelativeToVisibleRange {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaPositionRelativeToVisibleRange: '" + node.toString() + "'")
        }
    }

    /**
     * Writes a bare string, so a field name or an open array must come first.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
