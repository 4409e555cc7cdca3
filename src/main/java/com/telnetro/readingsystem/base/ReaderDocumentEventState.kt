package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The wire form is the value string, which matches each constant name; parse and serialize both go
 * through value, not name.
 */
enum class ReaderDocumentEventState(val value: String) {
    /**
     * The ReaderDocument has not yet processed the event.
     */
    NOT_PROCESSED("NOT_PROCESSED"),
    
    /**
     * The ReaderDocument has processed the event.
     */
    PROCESSED("PROCESSED"),
    
    /**
     * The ReaderDocument has indicated that the default action should be prevented.
     */
    DEFAULT_PREVENTED("DEFAULT_PREVENTED");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

    companion object {
        /**
         * Matching is exact and case-sensitive on the node's text. An unknown or non-text node
         * throws IOException, and the message shows the raw JSON.
         */
        fun parse(node: JsonNode): ReaderDocumentEventState {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderDocumentEventState: '${node.toString()}'")
        }

        /**
         * Lazily built reverse index from wire string to constant. Duplicate value strings would
         * let the later constant win.
         */
        private val valueMapper by lazy {
            val mapper = HashMap<String, ReaderDocumentEventState>()
            for (enumValue in ReaderDocumentEventState.values()) {
                mapper[enumValue.value] = enumValue
            }
            mapper
        }
    }
}
