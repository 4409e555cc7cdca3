/*
 * Base of the bridge messages, holding only a type string; subclasses call super.serialize first,
 * so type is the first field written into the object the caller opened.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

open class NativeBridgeMessage(val type: String) {
    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        generator.writeString(type)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeMessage {
            // A missing type field raises an IOException instead of producing a message without a
            // type.
            val type = node.get("type")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")
            return NativeBridgeMessage(type)
        }
    }
}
