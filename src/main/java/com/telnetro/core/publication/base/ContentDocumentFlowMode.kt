/*
 * Lists the four reading flow modes and maps each one to and from the identical string used in
 * JSON, so the wire value matches the constant name.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentDocumentFlowMode(val value: String) {
    PAGINATED("PAGINATED"),
    SCROLLED_CONTINUOUS("SCROLLED_CONTINUOUS"),
    SCROLLED_DOC("SCROLLED_DOC"),
    AUTO("AUTO");

    companion object {
        /**
         * Built once on the first parse and keyed by value, so each lookup is a map hit instead of
         * a scan over values().
         */
        private val valueMapper by lazy {
            val enumMap = mutableMapOf<String, ContentDocumentFlowMode>()
            ContentDocumentFlowMode.values().forEach {
                enumMap.put(it.value, it)
            }

            enumMap
        }

        fun parse(node: JsonNode): ContentDocumentFlowMode {
            return valueMapper[node.asText()] ?: throw IOException(
                "JsonParser: Unexpected enum value for ContentDocumentFlowMode: '${node.toString()}'"
            )
        }
    }
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
