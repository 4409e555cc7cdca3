/*
 * Holds a resolved position that pairs a SimpleLocatorData, an index into the spine and a sync
 * media timeline position, and converts it to and from JSON. serialize streams the three
 * properties as fields into an object the caller has already opened, and nests the locator and the
 * timeline position as objects of their own. parse reads the same property names back from an
 * ObjectNode tree. It throws IOException when a property is missing or a nested value is not an
 * object.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaResolvedLocatorData(
    val locator: SimpleLocatorData,
    val readerDocumentIndexInSpine: Int,
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) {
    /**
     * Only fields are written here, so the caller must call writeStartObject before and
     * writeEndObject after. The nested types follow the same convention, which is why each of them
     * is wrapped in its own start and end calls.
     */
    fun serialize(generator: JsonGenerator) {

        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()


        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(readerDocumentIndexInSpine)


        generator.writeFieldName("syncMediaTimelinePosition")
        generator.writeStartObject()
        syncMediaTimelinePosition.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaResolvedLocatorData {

            val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'locator'")
            if (locatorNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode.toString()}")
            }
            val locator = SimpleLocatorData.parse(locatorNode)

            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'readerDocumentIndexInSpine'")
            // asInt does not reject non-numeric values: a value that cannot be converted becomes 0
            // instead of throwing.
            val readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()

            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'syncMediaTimelinePosition'")
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${syncMediaTimelinePositionNode.toString()}")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)
            return SyncMediaResolvedLocatorData(
                locator,
                readerDocumentIndexInSpine,
                syncMediaTimelinePosition
            )
        }
    }
}
