/*
 * Round-trips each constant through a JSON string identical to its name, which is resolved through
 * a map that is filled once, on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class SyncMediaReaderViewSynchronizationMethod(val value: String) {

    READER_VIEW_GOTO("READER_VIEW_GOTO"),

    READER_VIEW_NEXT("READER_VIEW_NEXT"),

    READER_VIEW_PREVIOUS("READER_VIEW_PREVIOUS"),

    SYNC_MEDIA_SEEK("SYNC_MEDIA_SEEK");

    companion object {

        /**
         * Keyed by value, so any new constant joins the lookup automatically as long as its string
         * is unique.
         */
        private val valueMapper: Map<String, SyncMediaReaderViewSynchronizationMethod> by lazy {
            val map = HashMap<String, SyncMediaReaderViewSynchronizationMethod>()
            values().forEach {
                map[it.value] = it
            }
            map
        }

        /**
         * Lookup is exact: text that matches no value, such as "reader_view_goto", raises an
         * IOException and does not fall back to a default.
         */
        fun parse(node: JsonNode): SyncMediaReaderViewSynchronizationMethod {
            return valueMapper[node.asText()]
                ?: throw IOException("JsonParser: Unexpected enum value for SyncMediaReaderViewSynchronizationMethod: '" + node.toString() + "'")
        }
    }

    /**
     * Emits only the value, so the caller writes any field name first.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
