/*
 * Models the sync media requests sent over the native bridge, each with a fixed type string and an
 * integer timelineId. FetchLocator carries a timeline position and FetchTimelinePosition carries a
 * locator; the incoming response classes of the same names carry only the other value and no id.
 * Each parse checks that every property is present and that nested values are objects, throwing
 * IOException otherwise. Each serialize writes timelineId first and then the nested object, inside
 * an object the caller opened.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class SyncMediaOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Plain delegation, so subclasses reach NativeBridgeMessage's serialize through this class.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(
        val timelineId: Int,
        val timelinePositionData: SyncMediaTimelinePositionData,
    ) : SyncMediaOutgoingRequest("ISyncMediaFetchLocatorRequest") {
        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                val timelineIdNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelineId'")
                // asInt never throws: a text value such as "12" becomes 12, while a non-numeric
                // string, a JSON null or an object gives 0, so a malformed id reads as timeline 0.
                val timelineId = timelineIdNode.asInt()

                val timelinePositionDataNode = node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'timelinePositionData'")
                // Absence fails above, but a present non-object value, including JSON null, fails
                // only at this cast.
                val timelinePositionData = SyncMediaTimelinePositionData.parse((timelinePositionDataNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${timelinePositionDataNode}"))

                return FetchLocator(
                    timelineId,
                    timelinePositionData
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Fields are written in constructor order; parse looks them up by name, so the order
            // does not matter when reading back.
            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            // The braces for the nested position are written here, and its serialize fills the
            // fields between them.
            generator.writeFieldName("timelinePositionData")
            generator.writeStartObject()
            timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePosition(
        val timelineId: Int,
        val locator: SimpleLocatorData,
    ) : SyncMediaOutgoingRequest("ISyncMediaFetchTimelinePositionRequest") {
        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelineIdNode = node.get("timelineId") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelineId'")
                // As in FetchLocator, a non-numeric timelineId silently becomes 0 instead of
                // raising IOException.
                val timelineId = timelineIdNode.asInt()

                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'locator'")
                val locator = SimpleLocatorData.parse((locatorNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}"))

                return FetchTimelinePosition(
                    timelineId,
                    locator
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("timelineId")
            generator.writeNumber(timelineId)

            // The nested locator is wrapped in braces here; its serialize supplies the fields
            // between them.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }
}
