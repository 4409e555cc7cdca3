/*
 * Defines the response messages that come in on the resource provider channel, each carrying its
 * type name to the shared base message. The ZIP archive response writes the base fields first,
 * then nests the archive information as a JSON object. Its parse method reads an ObjectNode back,
 * requires the archive information to be an object and hands it to ZipArchiveInformation.parse,
 * throwing IOException when it is absent or malformed.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.core.io.resourceprovider.zip.ZipArchiveInformation
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base class for incoming response messages with the IResourceProvider interface on the `resourceProvider` channel.
 */
sealed class ResourceProviderIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds no fields of its own, so subclasses get only the base message fields from this call.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * @description This is a response message for the `fetchZipArchiveInformation()` function in the IResourceProvider
     * interface on the `resourceProvider` channel.
     * @param zipArchiveInformation Information about the ZIP archive.
     */
    class FetchZipArchiveInformation(val zipArchiveInformation: ZipArchiveInformation):

        ResourceProviderIncomingResponse("IResourceProviderFetchZipArchiveInformationResponse") {
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // The braces are written here, so ZipArchiveInformation.serialize must emit only
            // fields; the field name has to come before writeStartObject or the generator rejects
            // the object.
            generator.writeFieldName("zipArchiveInformation")
            generator.writeStartObject()
            zipArchiveInformation.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                // Only an absent property gives Kotlin null here; an explicit JSON null is a
                // NullNode, passes this check and fails the object check below.
                val zipArchiveInformation: JsonNode = node.get("zipArchiveInformation")
                    ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'zipArchiveInformation'")

                if (zipArchiveInformation !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $zipArchiveInformation")
                }

                // Validation of the nested fields is left entirely to ZipArchiveInformation.parse.
                val parsedZipArchiveInformation = ZipArchiveInformation.parse(zipArchiveInformation)
                return FetchZipArchiveInformation(parsedZipArchiveInformation)
            }
        }
    }
}
