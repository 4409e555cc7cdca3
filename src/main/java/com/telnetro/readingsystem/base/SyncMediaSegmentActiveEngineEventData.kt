/*
 * Models an engine event reporting that a sync media segment became active. It carries the segment
 * index and a list of targets on top of the fields inherited from SyncMediaEngineEventData.
 * serialize appends its own fields after whatever the base class writes, so everything lands in
 * the one object the caller opened. parse rebuilds the whole event, including the inherited
 * properties, from an ObjectNode. The object type defaults to
 * SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT, both in the constructor and when the JSON lacks it.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class SyncMediaSegmentActiveEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val segmentIndex: Int,
    val targets: List<SyncMediaSegmentTargetData>
) : SyncMediaEngineEventData(
      objectType,
      type,
      approximateElapsedTimeMs,
      syncMediaTimelinePosition
  ) {
    override fun serialize(generator: JsonGenerator) {
        // Base fields are written first, and this method opens no object of its own, so it must
        // run inside one the caller already started.
        super.serialize(generator)
        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)


        generator.writeFieldName("targets")
        generator.writeStartArray()

        // Each target writes only its fields, so it is wrapped in its own object here; an empty
        // list produces an empty array.
        for (target in targets) {
            generator.writeStartObject()
            target.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentActiveEngineEventData {
            // A missing objectType is not an error and falls back to the same constant as the
            // constructor default, while every other property below is required.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT

            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'approximateElapsedTimeMs'")
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'syncMediaTimelinePosition'")
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: ${syncMediaTimelinePositionNode.toString()}")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val segmentIndexNode = node.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'segmentIndex'")
            val segmentIndex = segmentIndexNode.asInt()

            val targetsNode = node.get("targets") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentActiveEngineEventData: 'targets'")
            // map iterates the node's children: the elements of an array, the field values of an
            // object, and nothing for a scalar, which yields an empty list instead of an
            // exception. Any child that is not an object aborts the whole parse.
            val targets = targetsNode.map { jsonNode ->
                if (jsonNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SyncMediaSegmentTargetData. Actual: ${jsonNode.toString()}")
                }
                SyncMediaSegmentTargetData.parse(jsonNode)
            }
            return SyncMediaSegmentActiveEngineEventData(
                objectType,
                type,
                approximateElapsedTimeMs,
                syncMediaTimelinePosition,
                segmentIndex,
                targets
            )
        }
    }
}
