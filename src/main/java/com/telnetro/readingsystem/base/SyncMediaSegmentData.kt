/*
 * Describes one sync media segment: its approximate duration, how that duration is classified, the
 * spine index of its document and the object references it points to, with JSON conversion in both
 * directions. serialize writes the four properties in a fixed order into an object the caller
 * opened. parse reads them from an ObjectNode, requires all of them and throws IOException when
 * one is missing or a reference is not an object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaSegmentData(
    val approximateDurationMs: Int,
    val durationType: SyncMediaSegmentDurationType,
    val readerDocumentIndexInSpine: Int,
    val refs: List<SyncMediaObjectRef>
) {
    fun serialize(generator: JsonGenerator) {

        generator.writeFieldName("approximateDurationMs")
        generator.writeNumber(approximateDurationMs)


        generator.writeFieldName("durationType")
        // Unlike the object-valued fields, the duration type writes its own value right after the
        // field name, with no wrapper added here.
        durationType.serialize(generator)


        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)


        generator.writeFieldName("refs")
        generator.writeStartArray()

        // Each reference is wrapped in its own object because its serialize writes only fields; an
        // empty list yields an empty array.
        for (ref in refs) {
            generator.writeStartObject()
            ref.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentData {

            val approximateDurationMsNode = node.get("approximateDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'approximateDurationMs'")
            val approximateDurationMs = approximateDurationMsNode.asInt()

            val durationTypeNode = node.get("durationType") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'durationType'")
            val durationType = SyncMediaSegmentDurationType.parse(durationTypeNode)

            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'readerDocumentIndexInSpine'")
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()

            val refsNode = node.get("refs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentData: 'refs'")
            // A scalar refs value iterates as no elements and yields an empty list, and an object
            // value iterates its field values.
            val refs = refsNode.map { jsonNode ->
                if (jsonNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaObjectRef. Actual: ${jsonNode.toString()}")
                }
                SyncMediaObjectRef.parse(jsonNode)
            }
            return SyncMediaSegmentData(
                approximateDurationMs,
                durationType,
                readerDocumentIndexInSpine,
                refs
            )
        }
    }
}
