/*
 * Converts the three sync event triggers to and from JSON strings: serialize writes the constant's
 * value, and parse looks up the node's text in a lazily built value-to-constant table, throwing
 * IOException for unmatched text.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaSyncEventTrigger(val value: String) {

    READER_VIEW_NAVIGATION("READER_VIEW_NAVIGATION"),

    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK"),

    SYNC_MEDIA_PLAYBACK("SYNC_MEDIA_PLAYBACK");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * The table is built once, on first use; its keys are the value strings, which here equal
         * the constant names.
         */
        private val valueMapper: Map<String, SyncMediaSyncEventTrigger> by lazy {
            val result = HashMap<String, SyncMediaSyncEventTrigger>()
            for (item in values()) {
                result[item.value] = item
            }
            result
        }

        fun parse(node: JsonNode): SyncMediaSyncEventTrigger {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaSyncEventTrigger: '${node}'")
        }
    }
}
