/*
 * Holds two boolean flags and converts them to and from JSON with Jackson. serialize writes both
 * flags as fields into an object the caller has already opened, and parse requires both
 * properties, throwing IOException if either is missing.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * As a data class, two parsed instances with the same flags compare equal.
 */
data class WebClientOptions(val enableNativeDataSourceRequests: Boolean,
                            val useCustomProtocolsForRequestInterception: Boolean)
{


    /**
     * Writes no braces of its own, so it must be called between writeStartObject and
     * writeEndObject.
     */
    fun serialize(generator: JsonGenerator) {
        // Serialize the field: enableNativeDataSourceRequests
        generator.writeFieldName("enableNativeDataSourceRequests")
        generator.writeBoolean(enableNativeDataSourceRequests)

        // Serialize the field: useCustomProtocolsForRequestInterception
        generator.writeFieldName("useCustomProtocolsForRequestInterception")
        generator.writeBoolean(useCustomProtocolsForRequestInterception)
    }

    companion object {
        fun parse(node: ObjectNode): WebClientOptions {
            // Parse the field: enableNativeDataSourceRequests
            val enableNativeDataSourceRequestsNode = node.get("enableNativeDataSourceRequests") ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'enableNativeDataSourceRequests'")
            // asBoolean coerces, so a value that is present but not boolean, such as "yes",
            // becomes false instead of raising an error.
            val enableNativeDataSourceRequests = enableNativeDataSourceRequestsNode.asBoolean()

            // Parse the field: useCustomProtocolsForRequestInterception
            val useCustomProtocolsForRequestInterceptionNode = node.get("useCustomProtocolsForRequestInterception") ?: throw IOException("JsonParser: Property missing when parsing WebClientOptions: 'useCustomProtocolsForRequestInterception'")
            val useCustomProtocolsForRequestInterception = useCustomProtocolsForRequestInterceptionNode.asBoolean()

            // Construct the WebClientOptions class
            return WebClientOptions(enableNativeDataSourceRequests,
                            useCustomProtocolsForRequestInterception)
        }
    }
}
