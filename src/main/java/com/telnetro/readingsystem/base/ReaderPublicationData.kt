/*
 * Maps a publication description between a Jackson object tree and a streaming JSON writer. parse
 * reads four required properties, handing each sync media format to SyncMediaFormat.parse and each
 * spine entry to ReaderDocumentData.parse. serialize writes the same four field names in the same
 * order. It emits fields only, so the caller must open the surrounding JSON object before calling
 * it and close it afterwards.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Each list keeps its entries in the order they appeared in the source JSON array; parse builds
 * them as mutable lists but exposes them as read-only List.
 */
data class ReaderPublicationData(
    val availableSyncMediaFormats: List<SyncMediaFormat>,
    val defaultLocatorUrl: String,
    val sourcePublicationHashSignature: String,
    val spine: List<ReaderDocumentData>
) {
    companion object {
        /**
         * Every property must be present, otherwise an IOException naming the missing key is
         * thrown; an empty array yields an empty list.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationData {
            // availableSyncMediaFormats
            val availableSyncMediaFormatsNode = node.get("availableSyncMediaFormats")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'availableSyncMediaFormats'")
            val availableSyncMediaFormats = mutableListOf<SyncMediaFormat>()
            // Items here are passed to SyncMediaFormat.parse as plain nodes, while spine entries
            // below are first checked to be objects.
            for (item in availableSyncMediaFormatsNode) {
                val obj = SyncMediaFormat.parse(item)
                availableSyncMediaFormats.add(obj)
            }
            // defaultLocatorUrl
            val defaultLocatorUrlNode = node.get("defaultLocatorUrl")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'defaultLocatorUrl'")
            val defaultLocatorUrl = defaultLocatorUrlNode.asText()
            // sourcePublicationHashSignature
            val sourcePublicationHashSignatureNode = node.get("sourcePublicationHashSignature")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'sourcePublicationHashSignature'")
            val sourcePublicationHashSignature = sourcePublicationHashSignatureNode.asText()
            // spine
            val spineNode = node.get("spine")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationData: 'spine'")
            val spine = mutableListOf<ReaderDocumentData>()
            for (item in spineNode) {
                // A non-object entry such as a string or number stops the whole parse instead of
                // being skipped.
                if (item !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderDocumentData. Actual: $item")
                }
                val obj = ReaderDocumentData.parse(item)
                spine.add(obj)
            }
            return ReaderPublicationData(
                availableSyncMediaFormats = availableSyncMediaFormats,
                defaultLocatorUrl = defaultLocatorUrl,
                sourcePublicationHashSignature = sourcePublicationHashSignature,
                spine = spine
            )
        }
    }

    /**
     * Field order matches the parse order, though parse looks properties up by name and so does
     * not depend on that order to read them back.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("availableSyncMediaFormats")
        generator.writeStartArray()
        for (item in this.availableSyncMediaFormats) {
            // Each format is written by its own serialize with no object braces added here, unlike
            // spine entries below.
            item.serialize(generator)
        }
        generator.writeEndArray()
        generator.writeFieldName("defaultLocatorUrl")
        generator.writeString(this.defaultLocatorUrl)
        generator.writeFieldName("sourcePublicationHashSignature")
        generator.writeString(this.sourcePublicationHashSignature)
        generator.writeFieldName("spine")
        generator.writeStartArray()
        for (item in this.spine) {
            // Braces are opened and closed here around each entry, so every spine item lands in
            // the array as a JSON object that the object check in parse accepts.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
}
