/*
 * Defines the request messages sent out on the resource provider channel, each carrying its type
 * name to the shared base message. The ZIP archive request writes the data source id and size as
 * JSON numbers, then the provider options as a nested object only when they are set. Its parse
 * method is the reverse: both numbers are required, and an absent options property yields a
 * request with null options, while a present one must be an object handled by
 * ZipResourceProviderOptions.parse. Any missing or wrongly shaped property raises IOException.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base class for outgoing request messages with the IResourceProvider interface on the `resourceProvider` channel.
 */
sealed class ResourceProviderOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields of its own, so subclasses get only the base message fields from this call.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * @description This is a request message for the `fetchZipArchiveInformation()` function in the IResourceProvider
     * interface on the `resourceProvider` channel.
     * @param dataSourceId Identifier for the DataSource.
     * @param dataSourceSize The size of the DataSource.
     * @param zipResourceProviderOptions Options for the ZipResourceProvider, omitted from the message when null.
     */
    class FetchZipArchiveInformation(
        val dataSourceId: Int,
        val dataSourceSize: Long,
        val zipResourceProviderOptions: ZipResourceProviderOptions? = null
    ): ResourceProviderOutgoingRequest("IResourceProviderFetchZipArchiveInformationRequest") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Field name and value are written as separate calls; the order must stay paired or
            // the generator fails.
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)

            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)

            // Null options write nothing at all, matching parse, which treats an absent property
            // as null.
            zipResourceProviderOptions?.let {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                // Jackson's asInt does not throw on wrong types: a JSON null or an unparsable
                // string gives 0, while the string "42" gives 42, so only an absent property
                // reaches the exception.
                val dataSourceId = node.get("dataSourceId")?.asInt()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceId'")

                // Same asLong rules as the id: a JSON null here gives 0 rather than an error.
                val dataSourceSize = node.get("dataSourceSize")?.asLong()
                    ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceSize'")

                // A JSON null value is a NullNode, not Kotlin null, so it takes the else branch
                // and fails the object check.
                val zipResourceProviderOptionsNode: JsonNode? = node.get("zipResourceProviderOptions")
                if (zipResourceProviderOptionsNode == null) {
                    // Uses the constructor default, leaving the options null.
                    return FetchZipArchiveInformation(dataSourceId, dataSourceSize)
                } else {

                    if (zipResourceProviderOptionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $zipResourceProviderOptionsNode")
                    }

                    // The nested fields are checked only by ZipResourceProviderOptions.parse.
                    val zipResourceProviderOptions = ZipResourceProviderOptions.parse(zipResourceProviderOptionsNode)
                    return FetchZipArchiveInformation(dataSourceId, dataSourceSize, zipResourceProviderOptions)
                }
            }
        }
    }
}
