/*
 * An error message sent across the native bridge: serialize writes the base type field, then
 * errorType and message, then namespace and stack only when they are set, and parse rebuilds the
 * message from an object node.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

class NativeBridgeErrorResponse(val errorType: String, val message: String, val namespace: String? = null, val stack: String? = null) :
    NativeBridgeMessage("INativeBridgeErrorResponse") {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("errorType")
        generator.writeString(errorType)
        generator.writeFieldName("message")
        generator.writeString(message)
        // Null optional fields are left out entirely rather than written as JSON null, so on a
        // round trip parse sees them as absent and keeps them null.
        if (namespace != null) {
            generator.writeFieldName("namespace")
            generator.writeString(namespace)
        }
        if (stack != null) {
            generator.writeFieldName("stack")
            generator.writeString(stack)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeErrorResponse {
            // A missing errorType or message stops parsing with an IOException; the type field is
            // not read here.
            val errorType =
                node.get("errorType")?.asText() ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'errorType'")
            val message = node.get("message")?.asText() ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'message'")
            // Optional fields stay null when their key is absent.
            val namespace = node.get("namespace")?.asText()
            val stack = node.get("stack")?.asText()

            return NativeBridgeErrorResponse(
                errorType = errorType, message = message, namespace = namespace, stack = stack
            )
        }
    }
}
