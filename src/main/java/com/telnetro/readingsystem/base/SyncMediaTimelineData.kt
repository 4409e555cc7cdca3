/*
 * Holds a whole sync media timeline as plain data and moves it to and from JSON. serialize writes
 * the six properties as fields in alphabetical key order and nests each media object and segment
 * in its own JSON object. parse reads the same keys back, requires every one to be present, and
 * hands nested objects to SyncMediaObjectData.parse and SyncMediaSegmentData.parse.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineData(
    val approximateDurationMs: Int,
    val mediaObjectRefTypes: List<String>,
    val mediaObjects: List<SyncMediaObjectData>,
    val readerPublicationDefaultLocatorUrl: String,
    val segments: List<SyncMediaSegmentData>,
    val syncMediaFormat: SyncMediaFormat
) {

    /**
     * Writes fields only, not the enclosing braces, so the caller must call writeStartObject
     * before it and writeEndObject after it, as this method does itself for each nested media
     * object and segment.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(this.approximateDurationMs)
        generator.writeFieldName("mediaObjectRefTypes")
        generator.writeStartArray()
        for (child in this.mediaObjectRefTypes) {
            generator.writeString(child)
        }
        generator.writeEndArray()
        generator.writeFieldName("mediaObjects")
        generator.writeStartArray()
        for (child in this.mediaObjects) {
        // child.serialize likewise writes only fields, so the braces around each element are added
        // here; an empty list gives [].
        generator.writeStartObject()
        child.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(this.readerPublicationDefaultLocatorUrl)
        generator.writeFieldName("segments")
        generator.writeStartArray()
        for (child in this.segments) {
        generator.writeStartObject()
        child.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        // The field name is written first so that the format's serialize supplies only the value.
        generator.writeFieldName("syncMediaFormat")
        this.syncMediaFormat.serialize(generator)
    }

    companion object {
        /**
         * Each key must exist, or IOException names the missing key; the values themselves are
         * then read leniently by asInt and asText.
         */
        fun parse(node: ObjectNode): SyncMediaTimelineData {
            val approximateDurationMs = node["approximateDurationMs"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'approximateDurationMs'")
            // asInt gives 0 for non-numeric values, for example "abc" or a JSON null.
            val responseApproximateDurationMs = approximateDurationMs.asInt()
            val mediaObjectRefTypes = node["mediaObjectRefTypes"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjectRefTypes'")
            val responseMediaObjectRefTypes = mutableListOf<String>()
            // Iterating a JsonNode visits its array elements, so a scalar such as a string yields
            // no elements and parses as an empty list.
            for (responseMediaObjectRefTypesChild in mediaObjectRefTypes) {
                responseMediaObjectRefTypes.add(responseMediaObjectRefTypesChild.asText())
            }
            val mediaObjects = node["mediaObjects"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'mediaObjects'")
            val responseMediaObjects = mutableListOf<SyncMediaObjectData>()
            for (responseMediaObjectsChild in mediaObjects) {
                // Every element must be an object; a single string or number element aborts the
                // whole parse with IOException.
                if (responseMediaObjectsChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectData. Actual: ${responseMediaObjectsChild.toString()}")
                }
                responseMediaObjects.add(SyncMediaObjectData.parse(responseMediaObjectsChild))
            }
            val readerPublicationDefaultLocatorUrl = node["readerPublicationDefaultLocatorUrl"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'readerPublicationDefaultLocatorUrl'")
            val responseReaderPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl.asText()
            val segments = node["segments"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'segments'")
            val responseSegments = mutableListOf<SyncMediaSegmentData>()
            for (responseSegmentsChild in segments) {
                if (responseSegmentsChild !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentData. Actual: ${responseSegmentsChild.toString()}")
                }
                responseSegments.add(SyncMediaSegmentData.parse(responseSegmentsChild))
            }
            val syncMediaFormat = node["syncMediaFormat"] ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineData: 'syncMediaFormat'")
            val responseSyncMediaFormat = SyncMediaFormat.parse(syncMediaFormat)

            // The values are passed by position, so the argument order must match the
            // constructor's declaration order.
            return SyncMediaTimelineData(
                responseApproximateDurationMs,
                responseMediaObjectRefTypes,
                responseMediaObjects,
                responseReaderPublicationDefaultLocatorUrl,
                responseSegments,
                responseSyncMediaFormat
            )
        }
    }
}
