/*
 * Holds the flags, media type, category and URL that describe a media resource in an engine event,
 * and converts them to and from JSON. serialize writes five fields into an object that the caller
 * has already opened. parse reads the same five keys from an ObjectNode. Null strings are written
 * as explicit JSON nulls because parse requires every key to be present, so output from serialize
 * can always be read back.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaTypeCategory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EngineEventMediaResourceData(
    val isDataUrl: Boolean,
    val isRemoteUrl: Boolean,
    val mediaType: String?,
    val mediaTypeCategory: MediaTypeCategory,
    val resourceUrl: String?
) {
    /**
     * Writes no start or end object, so the caller must wrap the call in writeStartObject and
     * writeEndObject. Fields appear in a fixed order, with nulls written out rather than left out.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("isDataUrl")
        generator.writeBoolean(isDataUrl)

        generator.writeFieldName("isRemoteUrl")
        generator.writeBoolean(isRemoteUrl)

        // let returns Unit for a non-null value, so the elvis branch runs only when mediaType is
        // null.
        mediaType?.let {
            generator.writeFieldName("mediaType")
            generator.writeString(it)
        } ?: generator.writeNullField("mediaType")

        generator.writeFieldName("mediaTypeCategory")
        // MediaTypeCategory writes its own value token after the field name.
        mediaTypeCategory.serialize(generator)

        resourceUrl?.let {
            generator.writeFieldName("resourceUrl")
            generator.writeString(it)
        } ?: generator.writeNullField("resourceUrl")
    }

    companion object {
        /**
         * Keys are checked in declaration order, and the first missing one throws an IOException
         * naming it.
         */
        fun parse(node: ObjectNode): EngineEventMediaResourceData {
            var property: JsonNode

            property = node["isDataUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isDataUrl'")
            // asBoolean converts rather than checks: a text node "true" gives true, while "yes" or
            // a missing value gives false.
            val isDataUrl: Boolean = property.asBoolean()

            property = node["isRemoteUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isRemoteUrl'")
            val isRemoteUrl: Boolean = property.asBoolean()

            // The key must exist even though the value may be null. An explicit JSON null becomes
            // null, while leaving the key out throws.
            property = node["mediaType"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'mediaType'")
            val mediaType: String? = if (property.isNull) null else property.asText()

            property = node["mediaTypeCategory"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'mediaTypeCategory'")
            val mediaTypeCategory: MediaTypeCategory = MediaTypeCategory.parse(property)

            property = node["resourceUrl"] ?: throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'resourceUrl'")
            // A non-text node such as 5 is kept as its text, "5".
            val resourceUrl: String? = if (property.isNull) null else property.asText()

            return EngineEventMediaResourceData(
                isDataUrl = isDataUrl,
                isRemoteUrl = isRemoteUrl,
                mediaType = mediaType,
                mediaTypeCategory = mediaTypeCategory,
                resourceUrl = resourceUrl
            )
        }
    }
}
