/*
 * Carries a publication's metadata items plus three integer lists, and converts them between
 * Jackson trees and a streaming generator. serialize writes all four fields as arrays into an
 * object the caller has already opened, with each item wrapped in its own braces. parse reads the
 * same four required properties, turning item elements into PublicationMetadataItem and index
 * elements into Ints.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

@Suppress("UNUSED_PARAMETER")
data class PublicationMetadataData(
    val all: List<PublicationMetadataItem>,
    val identifierIndexes: List<kotlin.Int>,
    val languageIndexes: List<kotlin.Int>,
    val titleIndexes: List<kotlin.Int>,
) {

    /**
     * Writes bare fields without braces, so callers such as PublicationData wrap the call. Each
     * index list becomes a plain number array, for example [0, 2].
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("all")
        generator.writeStartArray()
        all.forEach {
            generator.writeStartObject()
            it.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        generator.writeFieldName("identifierIndexes")
        generator.writeStartArray()
        identifierIndexes.forEach {
            generator.writeNumber(it)
        }
        generator.writeEndArray()

        generator.writeFieldName("languageIndexes")
        generator.writeStartArray()
        languageIndexes.forEach {
            generator.writeNumber(it)
        }
        generator.writeEndArray()

        generator.writeFieldName("titleIndexes")
        generator.writeStartArray()
        titleIndexes.forEach {
            generator.writeNumber(it)
        }
        generator.writeEndArray()

    }

    companion object {
        fun parse(node: ObjectNode): PublicationMetadataData {
            val all = node.get("all")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'all'")
            val parsedAll = ArrayList<PublicationMetadataItem>()
            // Every element must be an object. The first one that is not aborts with IOException,
            // while an empty array gives an empty list.
            for (element in all) {
                if (element is ObjectNode) {
                    parsedAll.add(PublicationMetadataItem.parse(element))
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: ${element}")
                }
            }

            val identifierIndexes = node.get("identifierIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'identifierIndexes'")
            val parsedIdentifierIndexes = ArrayList<kotlin.Int>()
            for (element in identifierIndexes) {
                // asInt converts leniently instead of rejecting: text "3" becomes 3, and a value
                // it cannot convert, such as "x" or an object, becomes 0.
                parsedIdentifierIndexes.add(element.asInt())
            }

            val languageIndexes = node.get("languageIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'languageIndexes'")
            val parsedLanguageIndexes = ArrayList<kotlin.Int>()
            for (element in languageIndexes) {
                // This uses the same asInt conversion as above, so languageIndexes and
                // titleIndexes also turn unconvertible entries into 0.
                parsedLanguageIndexes.add(element.asInt())
            }

            val titleIndexes = node.get("titleIndexes")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataData: 'titleIndexes'")
            val parsedTitleIndexes = ArrayList<kotlin.Int>()
            for (element in titleIndexes) {
                parsedTitleIndexes.add(element.asInt())
            }


            // All four lists are built before construction, so a failure in any property yields no
            // partial object.
            return PublicationMetadataData(
                all = parsedAll,
                identifierIndexes = parsedIdentifierIndexes,
                languageIndexes = parsedLanguageIndexes,
                titleIndexes = parsedTitleIndexes
            )
        }
    }
}
