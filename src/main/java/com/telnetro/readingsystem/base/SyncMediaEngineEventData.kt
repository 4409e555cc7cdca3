/*
 * Base event for sync-media playback that adds an approximate elapsed time and a timeline position
 * to the fields of EngineEventData. It is open so that SyncMediaErrorEngineEventData can extend it
 * and append its own fields after these. serialize adds both fields after the base class's output,
 * and parse requires both keys.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

open class SyncMediaEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT,
  type: EngineEventDataType,
  val approximateElapsedTimeMs: Int,
  val syncMediaTimelinePosition: SyncMediaTimelinePositionData
) : EngineEventData(objectType, type) {

  @Throws(java.io.IOException::class)
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)

    generator.writeFieldName("approximateElapsedTimeMs")
    generator.writeNumber(this.approximateElapsedTimeMs)

    generator.writeFieldName("syncMediaTimelinePosition")

    // The position's fields are written inside a nested object opened here, matching the
    // ObjectNode that parse expects.
    generator.writeStartObject()
    this.syncMediaTimelinePosition.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    @Throws(java.io.IOException::class)
    fun parse(node: ObjectNode): SyncMediaEngineEventData {
      val objectType = node["objectType"]?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_ENGINE_EVENT

      val type = node["type"]?.let { EngineEventDataType.parse(it) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'type'")

      // Jackson's asInt turns JSON null into 0, so only a missing key is rejected.
      val approximateElapsedTimeMs = node["approximateElapsedTimeMs"]?.asInt()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'approximateElapsedTimeMs'")

      // This field is not nullable, so a JSON null fails the ObjectNode check and throws "Expected
      // an object" rather than producing null.
      val syncMediaTimelinePosition = node["syncMediaTimelinePosition"]?.let { if (it is ObjectNode) SyncMediaTimelinePositionData.parse(it) else throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventData: 'syncMediaTimelinePosition'")

      return SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition)
    }

  }
}
