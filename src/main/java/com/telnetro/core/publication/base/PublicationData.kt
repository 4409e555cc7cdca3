/*
 * Holds a publication's top-level description and moves it between Jackson trees and a streaming
 * generator. serialize writes eight named fields in a fixed order into an object the caller has
 * already opened, and hands nested values to their own types. parse reads the same eight
 * properties from an ObjectNode and delegates each one to the matching type's parse. It fails with
 * IOException on the first property that is missing or malformed. Metadata and every spine entry
 * are written inside braces this class opens and closes, because PublicationMetadataData.serialize
 * writes bare fields.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

@Suppress("UNUSED_PARAMETER")
data class PublicationData(
    val defaultLayout: ContentDocumentLayout,
    val hashSignature: kotlin.String,
    val metadata: PublicationMetadataData,
    val pageProgressionDirection: PageProgressionDirection,
    val preferredFlowMode: ContentDocumentFlowMode,
    val preferredOrientation: PublicationOrientation,
    val preferredSyntheticSpreadBehavior: SyntheticSpreadBehavior,
    val spine: List<ContentDocumentData>,
) {

    /**
     * Emits fields only, with no surrounding braces, so the caller must wrap the call in
     * writeStartObject/writeEndObject. The field order matches parse, but parse does not depend on
     * it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultLayout")
        defaultLayout.serialize(generator)

        generator.writeFieldName("hashSignature")
        generator.writeString(hashSignature)

        generator.writeFieldName("metadata")
        // Braces are added here because PublicationMetadataData.serialize writes bare fields, and
        // parse later requires this value to be an ObjectNode.
        generator.writeStartObject()
        metadata.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("pageProgressionDirection")
        pageProgressionDirection.serialize(generator)

        generator.writeFieldName("preferredFlowMode")
        preferredFlowMode.serialize(generator)

        generator.writeFieldName("preferredOrientation")
        preferredOrientation.serialize(generator)

        generator.writeFieldName("preferredSyntheticSpreadBehavior")
        preferredSyntheticSpreadBehavior.serialize(generator)

        generator.writeFieldName("spine")
        generator.writeStartArray()
        // Each entry gets its own braces, so a spine of two documents becomes [{...},{...}] and an
        // empty list becomes [].
        spine.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

    }

    companion object {
        fun parse(node: ObjectNode): PublicationData {
            // node.get returns null only for an absent key, so an explicit JSON null passes this
            // check and reaches ContentDocumentLayout.parse as a NullNode.
            val defaultLayout = node.get("defaultLayout")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'defaultLayout'")
            val parsedDefaultLayout = ContentDocumentLayout.parse(defaultLayout)

            val hashSignature = node.get("hashSignature")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'hashSignature'")
            // asText does not require a string node, so a number 42 is stored as "42" without
            // error.
            val parsedHashSignature = hashSignature.asText()

            val metadata = node.get("metadata")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'metadata'")

            val parsedMetadata: PublicationMetadataData
            // A value that is not an object, including JSON null or an array, is rejected rather
            // than coerced.
            if (metadata is ObjectNode) {
                parsedMetadata = PublicationMetadataData.parse(metadata)
            } else {
                throw IOException("JsonParser: Expected an object when parsing PublicationMetadataData. Actual: ${metadata}")
            }

            val pageProgressionDirection = node.get("pageProgressionDirection")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'pageProgressionDirection'")
            val parsedPageProgressionDirection = PageProgressionDirection.parse(pageProgressionDirection)

            val preferredFlowMode = node.get("preferredFlowMode")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredFlowMode'")
            val parsedPreferredFlowMode = ContentDocumentFlowMode.parse(preferredFlowMode)

            val preferredOrientation = node.get("preferredOrientation")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredOrientation'")
            val parsedPreferredOrientation = PublicationOrientation.parse(preferredOrientation)

            val preferredSyntheticSpreadBehavior = node.get("preferredSyntheticSpreadBehavior")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'preferredSyntheticSpreadBehavior'")
            val parsedPreferredSyntheticSpreadBehavior = SyntheticSpreadBehavior.parse(preferredSyntheticSpreadBehavior)

            val spine = node.get("spine")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationData: 'spine'")
            // The array order is kept. An empty array yields an empty list, and the first element
            // that is not an object aborts the whole parse.
            val parsedSpine = ArrayList<ContentDocumentData>()
            for (element in spine) {
                if (element is ObjectNode) {
                    parsedSpine.add(ContentDocumentData.parse(element))
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ContentDocumentData. Actual: ${element}")
                }
            }


            // Nothing is built until every property has parsed, so a failure leaves no partial
            // PublicationData.
            return PublicationData(
                defaultLayout = parsedDefaultLayout,
                hashSignature = parsedHashSignature,
                metadata = parsedMetadata,
                pageProgressionDirection = parsedPageProgressionDirection,
                preferredFlowMode = parsedPreferredFlowMode,
                preferredOrientation = parsedPreferredOrientation,
                preferredSyntheticSpreadBehavior = parsedPreferredSyntheticSpreadBehavior,
                spine = parsedSpine
            )
        }
    }
}
