/*
 * Describes the class names and inline styles for an annotation's container, position and range
 * elements, and converts them to and from JSON with Jackson. serialize appends up to six fields to
 * an object the caller has opened, and parse rebuilds the value from an ObjectNode. A null
 * property is not written, and a missing key parses back to null, so the two methods mirror each
 * other. Every property is optional, so an empty object parses to an instance with all fields
 * null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** Class names and inline styles for annotation container, position and range elements */
data class ReaderViewAnnotationOptions(
    val containerClassName: String? = null,
    val containerStyle: Map<String, String>? = null,
    val positionClassName: String? = null,
    val positionStyle: Map<String, String>? = null,
    val rangeClassName: String? = null,
    val rangeStyle: Map<String, String>? = null,
) {
    /**
     * Emits container, position and range fields in that order, skipping each null one. The caller
     * owns the enclosing object and must open it before this call and close it after. Each style
     * map becomes a nested object whose values are written as strings.
     */
    fun serialize(generator: JsonGenerator) {
        if (containerClassName != null) {
            generator.writeFieldName("containerClassName")
            generator.writeString(this.containerClassName)
        }
        if (containerStyle != null) {
            generator.writeFieldName("containerStyle")
            generator.writeStartObject()
            for ((property, value) in this.containerStyle) {
                generator.writeFieldName(property)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }
        if (positionClassName != null) {
            generator.writeFieldName("positionClassName")
            generator.writeString(this.positionClassName)
        }
        if (positionStyle != null) {
            generator.writeFieldName("positionStyle")
            generator.writeStartObject()
            for ((property, value) in this.positionStyle) {
                generator.writeFieldName(property)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }
        if (rangeClassName != null) {
            generator.writeFieldName("rangeClassName")
            generator.writeString(this.rangeClassName)
        }
        if (rangeStyle != null) {
            generator.writeFieldName("rangeStyle")
            generator.writeStartObject()
            for ((property, value) in this.rangeStyle) {
                generator.writeFieldName(property)
                generator.writeString(value)
            }
            generator.writeEndObject()
        }
    }

    companion object {
        /**
         * Reads the three class name and style pairs independently with the same rules, and an
         * absent key leaves its property null. A class name is read with asText, so an explicit
         * JSON null arrives as a NullNode and yields the text "null" instead of a null property.
         */
        fun parse(node: ObjectNode): ReaderViewAnnotationOptions {
            val containerClassNameNode = node["containerClassName"]
            val containerClassName = containerClassNameNode?.asText()
            var containerStyle: Map<String, String>? = null

            val containerStyleNode = node["containerStyle"]
            if (containerStyleNode != null) {
                // A present style node must be an object. A string, an array or an explicit JSON
                // null makes the whole parse fail with IOException.
                if (containerStyleNode is ObjectNode) {
                    // Builds an insertion-ordered map, so {"color":"red","width":2} becomes color
                    // to "red" and width to "2".
                    containerStyle = containerStyleNode.fields().asSequence().associate {
                        it.key to it.value.asText()
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing containerStyleNode. Actual: $containerStyleNode")
                }
            }

            val positionClassNameNode = node["positionClassName"]
            val positionClassName = positionClassNameNode?.asText()
            var positionStyle: Map<String, String>? = null

            val positionStyleNode = node["positionStyle"]
            if (positionStyleNode != null) {
                if (positionStyleNode is ObjectNode) {
                    positionStyle = positionStyleNode.fields().asSequence().associate {
                        it.key to it.value.asText()
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing positionStyleNode. Actual: $positionStyleNode")
                }
            }

            val rangeClassNameNode = node["rangeClassName"]
            val rangeClassName = rangeClassNameNode?.asText()
            var rangeStyle: Map<String, String>? = null

            val rangeStyleNode = node["rangeStyle"]
            if (rangeStyleNode != null) {
                if (rangeStyleNode is ObjectNode) {
                    rangeStyle = rangeStyleNode.fields().asSequence().associate {
                        it.key to it.value.asText()
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing rangeStyleNode. Actual: $rangeStyleNode")
                }
            }

            return ReaderViewAnnotationOptions(
                containerClassName = containerClassName,
                containerStyle = containerStyle,
                positionClassName = positionClassName,
                positionStyle = positionStyle,
                rangeClassName = rangeClassName,
                rangeStyle = rangeStyle
            )
        }
    }
}
