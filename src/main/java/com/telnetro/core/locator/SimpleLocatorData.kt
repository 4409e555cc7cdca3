/*
 * Converts a locator, a source URL plus a list of selector strings, between a Jackson object tree
 * and streamed JSON fields. parse throws IOException when either key is absent, and serialize
 * writes the same two keys back.
 */
package com.telnetro.core.locator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SimpleLocatorData(
    val sourceUrl: String,
    val selectors: List<String>
) {
    companion object {
        fun parse(node: ObjectNode): SimpleLocatorData {
            return SimpleLocatorData(
                sourceUrl = (
                    node.get("sourceUrl")?.asText() ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'sourceUrl'")
                ),
                selectors = (
                    node.get("selectors")?.map {
                        it.asText()
                    } ?: throw IOException("JsonParser: Property missing when parsing SimpleLocatorData: 'selectors'")
                )
            )
        }
    }
    /**
     * Writes only name/value pairs, with no enclosing braces, so the caller must open an object
     * before this call and close it afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("sourceUrl")
        generator.writeString(this.sourceUrl)
        generator.writeFieldName("selectors")
        generator.writeStartArray()
        for (value in this.selectors) {
            generator.writeString(value)
        }
        generator.writeEndArray()
    }
}
