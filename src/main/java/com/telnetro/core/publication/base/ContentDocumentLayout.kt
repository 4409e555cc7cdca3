/*
 * Separates reflowable from pre-paginated content documents and reads and writes each one in JSON
 * under the same uppercase name. ContentDocumentData uses it for its layout field.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ContentDocumentLayout(val value: String) {
    REFLOWABLE("REFLOWABLE"),
    PRE_PAGINATED("PRE_PAGINATED");

    companion object {
        private val valueMapper by lazy {
            val enumMap = mutableMapOf<String, ContentDocumentLayout>()
            ContentDocumentLayout.values().forEach {
                enumMap.put(it.value, it)
            }

            enumMap
        }

        /**
         * The lookup is case-sensitive: "reflowable" throws IOException, and the message shows the
         * node in JSON form, with its quotes, as '"reflowable"'.
         */
        fun parse(node: JsonNode): ContentDocumentLayout {
            return valueMapper[node.asText()] ?: throw IOException(
                "JsonParser: Unexpected enum value for ContentDocumentLayout: '${node.toString()}'"
            )
        }
    }
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }
}
