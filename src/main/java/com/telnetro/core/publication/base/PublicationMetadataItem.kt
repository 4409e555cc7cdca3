/*
 * Converts a publication metadata item to and from Jackson JSON, and handles each item in
 * `refinedBy` by recursing through the same code. `serialize` writes the item's fields into an
 * object that the caller has already opened. `parse` reads that object shape back from an
 * `ObjectNode`, and the nested `LocalizableString` and `RdfaProperty` values go through their own
 * `serialize`/`parse` pairs. `parse` requires all four keys, so `serialize` writes a missing
 * `contentScheme` as an explicit null.
 */
package com.telnetro.core.publication.base

import com.telnetro.core.base.LocalizableString
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * A publication metadata item, with the items that refine it.
 */
data class PublicationMetadataItem(val content: LocalizableString, val contentScheme: RdfaProperty?, val property: RdfaProperty, val refinedBy: List<PublicationMetadataItem>) {

    /**
     * Opens no object for itself, so the caller must wrap this call in
     * writeStartObject/writeEndObject; the nested values are wrapped here because their own
     * serialize methods also write bare fields.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("content")
        generator.writeStartObject()
        content.serialize(generator)
        generator.writeEndObject()

        if (contentScheme != null) {
            generator.writeFieldName("contentScheme")
            generator.writeStartObject()
            contentScheme.serialize(generator)
            generator.writeEndObject()
        } else {
            // Writing null instead of leaving the field out keeps the output parseable, since
            // parse throws when the 'contentScheme' key is absent.
            generator.writeNullField("contentScheme")
        }

        generator.writeFieldName("property")
        generator.writeStartObject()
        property.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("refinedBy")
        generator.writeStartArray()

        // Each refining item becomes its own object and may hold further refinements; an empty
        // list writes [].
        refinedBy.forEach { item ->
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    companion object {
        /**
         * Rebuilds an item from the shape written by serialize and throws IOException when any key
         * is missing or holds the wrong kind of node.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): PublicationMetadataItem {
            val contentField = node["content"] ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'content'")
            val contentValue = contentField as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing LocalizableString. Actual: $contentField")
            val content = LocalizableString.parse(contentValue)

            // The key must be present even when it has no value; a JSON null gives a null scheme,
            // and any other non-object throws.
            val contentSchemeField = node["contentScheme"] ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'contentScheme'")
            val contentScheme: RdfaProperty?

            if (contentSchemeField.isNull) {
                contentScheme = null
            } else {
                val contentSchemeValue = contentSchemeField as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: $contentSchemeField")
                contentScheme = RdfaProperty.parse(contentSchemeValue)
            }

            val propertyField = node["property"] ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'property'")
            val propertyValue = propertyField as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing RdfaProperty. Actual: $propertyField")
            val property = RdfaProperty.parse(propertyValue)

            val refinedByField = node["refinedBy"] ?: throw IOException("JsonParser: Property missing when parsing PublicationMetadataItem: 'refinedBy'")
            // Iterates the elements of the node and parses each one recursively, so a refinement's
            // own refinedBy is rebuilt the same way.
            val refinedByValue = refinedByField.map {
                val itemValue = it as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing PublicationMetadataItem. Actual: $it")
                parse(itemValue)
            }

            return PublicationMetadataItem(content, contentScheme, property, refinedByValue)
        }
    }
}
