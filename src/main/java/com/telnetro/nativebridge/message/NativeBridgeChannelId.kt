/*
 * Lists the bridge channel identifiers and converts each one to and from its JSON string form;
 * serialize writes a bare string value, so the caller must already have written the field name.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class NativeBridgeChannelId(val value: String) {
    ANNOTATION_LAYER("ANNOTATION_LAYER"),
    CONSOLE("CONSOLE"),
    RANDOM_ACCESS_DATA_SOURCE("RANDOM_ACCESS_DATA_SOURCE"),
    READER_PUBLICATION("READER_PUBLICATION"),
    READING_SYSTEM_ENGINE("READING_SYSTEM_ENGINE"),
    RESOURCE_PROVIDER("RESOURCE_PROVIDER"),
    SYNC_MEDIA_TIMELINE("SYNC_MEDIA_TIMELINE"),
    VIEW("VIEW");


    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Built on the first parse call, this maps each wire string to its constant; because
         * matching is exact, "VIEW" returns VIEW while "view" throws.
         */
        private val valueMapper by lazy {
            NativeBridgeChannelId.values().associateBy(NativeBridgeChannelId::value)
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeBridgeChannelId {
            valueMapper[node.asText()]?.let { return it }
            throw IOException("JsonParser: Unexpected enum value for NativeBridgeChannelId: '${node.toString()}'")
        }
    }
}
