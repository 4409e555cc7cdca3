/*
 * Names the kinds of native bridge envelope and converts each one to and from its JSON string;
 * serialize writes a bare string value for a field the caller has already named.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class NativeEnvelopeType(val value: String) {
    BRIDGE_READY("BRIDGE_READY"), NOTIFICATION("NOTIFICATION"), REQUEST("REQUEST"), RESPONSE_SUCCESS("RESPONSE_SUCCESS"), RESPONSE_ERROR(
        "RESPONSE_ERROR"
    );


    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        private val valueMapper by lazy {
            NativeEnvelopeType.values().associateBy(NativeEnvelopeType::value)
        }

        @Throws(IOException::class)
        fun parse(node: JsonNode): NativeEnvelopeType {
            // The lookup is exact on the node's text; an unknown value throws an IOException that
            // quotes the node's JSON.
            valueMapper[node.asText()]?.let { return it }
            throw IOException("JsonParser: Unexpected enum value for NativeEnvelopeType: '${node.toString()}'")
        }
    }
}
