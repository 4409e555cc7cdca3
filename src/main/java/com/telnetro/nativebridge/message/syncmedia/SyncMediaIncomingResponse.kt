/*
 * Models the JSON replies to sync media requests as a sealed family over NativeBridgeMessage,
 * where FetchLocator carries a locator and FetchTimelinePosition carries a timeline position. Each
 * subclass pairs a companion parse with a serialize. The parse reads a Jackson ObjectNode and
 * throws IOException when a property is absent or not an object. The serialize writes its own
 * fields after the inherited ones, into an object the caller has already opened.
 */
package com.telnetro.nativebridge.message.syncmedia

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

// SYNC MEDIA

sealed class SyncMediaIncomingResponse(type: String) : NativeBridgeMessage(type) {
    /**
     * Only delegates to the parent, so each subclass's super.serialize call reaches
     * NativeBridgeMessage, which got the subclass's fixed type string through the constructor.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class FetchLocator(val locator: SimpleLocatorData) : SyncMediaIncomingResponse("ISyncMediaFetchLocatorResponse") {
        companion object {
            fun parse(node: ObjectNode): FetchLocator {
                // A JSON null still passes this check, because Jackson returns a NullNode rather
                // than Kotlin null; such a value then fails the object cast on the next line.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocator: 'locator'")
                val locator = SimpleLocatorData.parse((locatorNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}"))

                return FetchLocator(
                    locator
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Written after the inherited fields, with the braces of the nested value opened and
            // closed here and locator.serialize filling the fields between them.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
    }

    class FetchTimelinePosition(val timelinePositionData: SyncMediaTimelinePositionData) : SyncMediaIncomingResponse("ISyncMediaFetchTimelinePositionResponse") {
        companion object {
            fun parse(node: ObjectNode): FetchTimelinePosition {
                val timelinePositionDataNode = node.get("timelinePositionData") ?: throw IOException("JsonParser: Property missing when parsing FetchTimelinePosition: 'timelinePositionData'")
                val timelinePositionData = SyncMediaTimelinePositionData.parse((timelinePositionDataNode as? ObjectNode) ?: throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${timelinePositionDataNode}"))

                return FetchTimelinePosition(
                    timelinePositionData
                )
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Same shape as FetchLocator: the nested object is opened here and
            // timelinePositionData.serialize supplies its contents.
            generator.writeFieldName("timelinePositionData")
            generator.writeStartObject()
            timelinePositionData.serialize(generator)
            generator.writeEndObject()
        }
    }
}
