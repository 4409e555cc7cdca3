/*
 * Represents an engine event that reports sync-media playback as waiting, recording whether it
 * waits on media object renderers, on reader view synchronization, or both. It extends
 * SyncMediaEngineEventData: the base serialize writes the shared fields and the two booleans are
 * appended after them. parse rebuilds the whole event from one ObjectNode, reading the shared
 * fields and this event's own fields in a single pass.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * objectType defaults to the waiting-event kind, so callers normally pass only the event type,
 * elapsed time, timeline position and the two flags.
 */
class SyncMediaWaitingEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
  type: EngineEventDataType,
  approximateElapsedTimeMs: Int,
  syncMediaTimelinePosition: SyncMediaTimelinePositionData,

  val waitingForMediaObjectRenderers: Boolean,
  val waitingForReaderViewSynchronization: Boolean
) : SyncMediaEngineEventData(
  objectType = objectType,
  type = type,
  approximateElapsedTimeMs = approximateElapsedTimeMs,
  syncMediaTimelinePosition = syncMediaTimelinePosition
) {

  @Throws(IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // Calling super first places the base fields ahead of the two booleans in the output.
    super.serialize(generator)
    generator.writeFieldName("waitingForMediaObjectRenderers")
    generator.writeBoolean(this.waitingForMediaObjectRenderers)

    generator.writeFieldName("waitingForReaderViewSynchronization")
    generator.writeBoolean(this.waitingForReaderViewSynchronization)
  }

  companion object {

    @Throws(IOException::class)
    fun parse(node: ObjectNode): SyncMediaWaitingEngineEventData {
      // Here type holds the object type and type1 holds the event type. objectType is the only
      // optional property and falls back to the waiting-event kind when its key is absent, while
      // every other property throws IOException when missing.
      val type: EngineEventDataObjectType = node.get("objectType")?.let {
        EngineEventDataObjectType.parse(it)
      } ?: EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT
      val type1: EngineEventDataType
      var approximateElapsedTimeMs: Int
      var syncMediaTimelinePosition: SyncMediaTimelinePositionData
      var waitingForMediaObjectRenderers: Boolean
      var waitingForReaderViewSynchronization: Boolean

      type1 = node.get("type")?.let {
        EngineEventDataType.parse(it)
      } ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'type'")
      approximateElapsedTimeMs = node.get("approximateElapsedTimeMs")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'approximateElapsedTimeMs'")
      syncMediaTimelinePosition = run {
        val innerNode:JsonNode? = node.get("syncMediaTimelinePosition")

        if (null != innerNode) {
          if (innerNode is ObjectNode) {
            SyncMediaTimelinePositionData.parse(innerNode as ObjectNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + innerNode.toString())
          }
        } else {
          throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'syncMediaTimelinePosition'")
        }
      }

      // A present value that is not boolean is converted by Jackson's asBoolean instead of being
      // rejected, so, for example, a string other than "true" yields false.
      waitingForMediaObjectRenderers = node.get("waitingForMediaObjectRenderers")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForMediaObjectRenderers'")
      waitingForReaderViewSynchronization = node.get("waitingForReaderViewSynchronization")?.asBoolean() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForReaderViewSynchronization'")
      return SyncMediaWaitingEngineEventData(
        objectType = type,
        type = type1,
        approximateElapsedTimeMs = approximateElapsedTimeMs,
        syncMediaTimelinePosition = syncMediaTimelinePosition,
        waitingForMediaObjectRenderers = waitingForMediaObjectRenderers,
        waitingForReaderViewSynchronization = waitingForReaderViewSynchronization
      )
    }
  }
}
