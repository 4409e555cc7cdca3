/*
 * Error variant of the sync-media event that adds the error text, an optional message, the error
 * type, a paused flag and the failing segment index to the elapsed time and timeline position.
 * serialize appends these after everything the parent writes. parse does not delegate to
 * SyncMediaEngineEventData.parse but reads the parent's two fields again itself, so a field added
 * to the parent must also be read here.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

class SyncMediaErrorEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT,
  type: EngineEventDataType,
  approximateElapsedTimeMs: Int,
  syncMediaTimelinePosition: SyncMediaTimelinePositionData,
  val error: String,
  val errorMessage: String?,
  val errorType: SyncMediaPlayerErrorType,
  val paused: Boolean,
  val segmentIndex: Int
) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {

  @Throws(java.io.IOException::class)
  override fun serialize(generator: JsonGenerator) {
    super.serialize(generator)

    generator.writeFieldName("error")
    generator.writeString(this.error)

    // An explicit null keeps the key present, which parse requires.
    if (this.errorMessage != null) {
      generator.writeFieldName("errorMessage")
      generator.writeString(this.errorMessage)
    } else {
      generator.writeNullField("errorMessage")
    }

    generator.writeFieldName("errorType")

    // Whatever SyncMediaPlayerErrorType.serialize writes becomes the value of "errorType", so it
    // must write exactly one JSON value for the output to stay well formed.
    this.errorType.serialize(generator)

    generator.writeFieldName("paused")
    generator.writeBoolean(this.paused)

    generator.writeFieldName("segmentIndex")
    generator.writeNumber(this.segmentIndex)
  }

  companion object {
    @Throws(java.io.IOException::class)
    fun parse(node: ObjectNode): SyncMediaErrorEngineEventData {
      // A missing "objectType" key defaults to the sync-media error kind, not the parent's
      // sync-media kind.
      val objectType = node["objectType"]?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SYNC_MEDIA_ERROR_ENGINE_EVENT

      val type = node["type"]?.let { EngineEventDataType.parse(it) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'type'")

      // This and the position lookup below repeat the parent's parsing rules, but with this
      // class's name in the error messages.
      val approximateElapsedTimeMs = node["approximateElapsedTimeMs"]?.asInt()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'approximateElapsedTimeMs'")

      val syncMediaTimelinePosition = node["syncMediaTimelinePosition"]?.let { if (it is ObjectNode) SyncMediaTimelinePositionData.parse(it) else throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'syncMediaTimelinePosition'")

      val error = node["error"]?.asText()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'error'")

      val errorMessage = (node["errorMessage"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorMessage'"))
        .let { if (it.isNull) null else it.asText() }

      // Only a missing key throws here; how other values are handled is up to
      // SyncMediaPlayerErrorType.parse.
      val errorType = node["errorType"]?.let { SyncMediaPlayerErrorType.parse(it) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'errorType'")

      val paused = node["paused"]?.asBoolean()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'paused'")

      // A JSON null index becomes 0 through asInt and is indistinguishable from a real first
      // segment.
      val segmentIndex = node["segmentIndex"]?.asInt()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaErrorEngineEventData: 'segmentIndex'")

      // The order of the arguments must match the constructor, whose first four go to the parent.
      return SyncMediaErrorEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition, error, errorMessage, errorType, paused, segmentIndex)
    }

  }
}
