/*
 * Holds the settings of one reader view annotation layer and converts them to and from JSON with
 * Jackson. serialize writes the fields into an object the caller has already opened, and parse
 * reads them back from an ObjectNode. A null class name or style is left out when written and read
 * back as null, and absent fields fall back to the constructor defaults.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Class name, inline style and input settings of a reader view annotation layer */
data class ReaderViewAnnotationLayerOptions(
    val layerClassName: String? = null,
    val layerStyle: Map<String, String>? = null,
    val annotationInputEngineEventsEnabled: Boolean = false,
    val zIndex: Int = 0,
) {
    /**
     * Writes only name/value pairs and never the surrounding braces, so the caller must call
     * writeStartObject before this and writeEndObject after it. The boolean and zIndex are written
     * on every call, and the style is written as a nested object of strings.
     */
    fun serialize(generator: JsonGenerator) {
        if (layerClassName != null) {
            generator.writeFieldName("layerClassName")
            generator.writeString(this.layerClassName)
        }
        if (layerStyle != null) {
            generator.writeFieldName("layerStyle")
            generator.writeStartObject()
            for ((property, value) in this.layerStyle) {
                generator.writeFieldName(property)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }
        generator.writeFieldName("annotationInputEngineEventsEnabled")
        generator.writeBoolean(this.annotationInputEngineEventsEnabled)
        generator.writeFieldName("zIndex")
        generator.writeNumber(this.zIndex)
    }

    companion object {
        fun parse(node: ObjectNode): ReaderViewAnnotationLayerOptions {
            val layerClassNameNode = node["layerClassName"]
            val layerClassName = layerClassNameNode?.asText()
            var layerStyle: Map<String, String>? = null

            val layerStyleNode = node["layerStyle"]
            if (layerStyleNode != null) {
                // A present layerStyle must be a JSON object. Any other node raises IOException,
                // and so does an explicit JSON null, because Jackson returns it as a NullNode
                // rather than Kotlin null.
                if (layerStyleNode is ObjectNode) {
                    // associate keeps the JSON field order, and asText turns a number value such
                    // as 3 into the string "3".
                    layerStyle = layerStyleNode.fields().asSequence().associate {
                        it.key to it.value.asText()
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing layerStyleNode. Actual: $layerStyleNode")
                }
            }

            val annotationInputEngineEventsEnabledNode = node["annotationInputEngineEventsEnabled"]
            val annotationInputEngineEventsEnabled = annotationInputEngineEventsEnabledNode?.asBoolean() ?: false
            val zIndexNode = node["zIndex"]
            val zIndex = zIndexNode?.asInt() ?: 0

            return ReaderViewAnnotationLayerOptions(
                layerClassName = layerClassName,
                layerStyle = layerStyle,
                annotationInputEngineEventsEnabled = annotationInputEngineEventsEnabled,
                zIndex = zIndex
            )
        }
    }
}
