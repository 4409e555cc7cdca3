/*
 * Models an engine event raised when a sync media segment's duration changes. It carries the new
 * and old durations in milliseconds and the index of the affected segment alongside the inherited
 * SyncMediaEngineEventData fields. serialize writes the base fields first and then these three
 * numbers into the object the caller has opened. parse rebuilds the event from an ObjectNode using
 * the same property names. Apart from objectType, which falls back to
 * SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT, every property is required, and a missing one throws
 * IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class SyncMediaSegmentDurationChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val newDurationMs: Int,
    val oldDurationMs: Int,
    val segmentIndex: Int
) : SyncMediaEngineEventData(
      objectType,
      type,
      approximateElapsedTimeMs,
      syncMediaTimelinePosition
  ) {
    override fun serialize(generator: JsonGenerator) {
        // Calling super first keeps the inherited fields ahead of these; no object is opened here,
        // so the caller must have started one.
        super.serialize(generator)
        generator.writeFieldName("newDurationMs")
        generator.writeNumber(newDurationMs)


        generator.writeFieldName("oldDurationMs")
        generator.writeNumber(oldDurationMs)


        generator.writeFieldName("segmentIndex")
        generator.writeNumber(segmentIndex)
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentDurationChangedEngineEventData {
            // The fallback matches the constructor default, so JSON lacking objectType yields the
            // same object type as constructing the event without one.
            val objectType = node.get("objectType")?.let { EngineEventDataObjectType.parse(it) }
                ?: EngineEventDataObjectType.SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT

            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)

            val approximateElapsedTimeMsNode = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'approximateElapsedTimeMs'")
            val approximateElapsedTimeMs = approximateElapsedTimeMsNode.asInt()

            val syncMediaTimelinePositionNode = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'syncMediaTimelinePosition'")
            if (syncMediaTimelinePositionNode !is ObjectNode) {
                // Only the nested position must be an object; the numeric fields below are read
                // with asInt, which turns a value that cannot be converted into 0 rather than
                // failing.
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $syncMediaTimelinePositionNode")
            }
            val syncMediaTimelinePosition = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionNode)

            val newDurationMsNode = node.get("newDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'newDurationMs'")
            val newDurationMs = newDurationMsNode.asInt()

            val oldDurationMsNode = node.get("oldDurationMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'oldDurationMs'")
            val oldDurationMs = oldDurationMsNode.asInt()

            val segmentIndexNode = node.get("segmentIndex") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentDurationChangedEngineEventData: 'segmentIndex'")
            val segmentIndex = segmentIndexNode.asInt()
            // Arguments are passed by position, so their order must match the constructor's
            // parameters, where newDurationMs comes before oldDurationMs; swapping them would
            // silently exchange the two durations.
            return SyncMediaSegmentDurationChangedEngineEventData(
                objectType,
                type,
                approximateElapsedTimeMs,
                syncMediaTimelinePosition,
                newDurationMs,
                oldDurationMs,
                segmentIndex
            )
        }
    }
}
