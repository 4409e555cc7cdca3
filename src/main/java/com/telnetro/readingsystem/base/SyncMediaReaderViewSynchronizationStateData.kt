/*
 * Holds one snapshot of reader-view and media-player synchronization state and converts it to and
 * from JSON with Jackson. serialize streams the seven properties as fields into an object the
 * caller has already opened. parse reads them back by name from an ObjectNode and rebuilds the
 * instance. Nested range and locator values use their own serialize and parse, which handle only
 * the inside of an object, so this class opens and closes those objects itself. The nullable
 * ranges are written as explicit JSON nulls, and parse demands every key, so serialize output
 * parses back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaReaderViewSynchronizationStateData(
  val mediaPlayerPositionRelativeToVisibleRange: SyncMediaPositionRelativeToVisibleRange,
  val nextTimelineRange: SyncMediaTimelineRangeData?,
  val previousTimelineRange: SyncMediaTimelineRangeData?,
  val resolvedMediaPlayerPosition: SyncMediaResolvedLocatorData,
  val resolvedReaderViewReadingPosition: SyncMediaResolvedLocatorData,
  val triggeredBy: SyncMediaSyncEventTrigger,
  val visibleTimelineRange: SyncMediaTimelineRangeData,
) {
  /**
   * Writes only field/value pairs and no enclosing braces, so the generator must already be inside
   * an open object; at the top level Jackson rejects the first field name.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // Not wrapped in writeStartObject because this value's serialize writes a complete value by
    // itself, as triggeredBy below does.
    generator.writeFieldName("mediaPlayerPositionRelativeToVisibleRange")
    mediaPlayerPositionRelativeToVisibleRange.serialize(generator)
    // A null range still emits its key with a null value rather than omitting it, because parse
    // throws when the key is absent.
    if (nextTimelineRange != null) {
      generator.writeFieldName("nextTimelineRange")
      // SyncMediaTimelineRangeData.serialize writes only inner fields, so the braces come from
      // here; without them the fields would follow a field name directly and the generator would
      // fail.
      generator.writeStartObject()
      nextTimelineRange.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("nextTimelineRange")
    }
    if (previousTimelineRange != null) {
      generator.writeFieldName("previousTimelineRange")
      generator.writeStartObject()
      previousTimelineRange.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("previousTimelineRange")
    }
    generator.writeFieldName("resolvedMediaPlayerPosition")
    generator.writeStartObject()
    resolvedMediaPlayerPosition.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("resolvedReaderViewReadingPosition")
    generator.writeStartObject()
    resolvedReaderViewReadingPosition.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("triggeredBy")
    triggeredBy.serialize(generator)
    generator.writeFieldName("visibleTimelineRange")
    generator.writeStartObject()
    visibleTimelineRange.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    /**
     * Every property is required, and a missing key throws IOException naming that key; nested
     * parsers may throw too.
     */
    @Throws(Throwable::class)
    fun parse(node: ObjectNode): SyncMediaReaderViewSynchronizationStateData {

      val mediaPlayerPositionNode = node.get("mediaPlayerPositionRelativeToVisibleRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'mediaPlayerPositionRelativeToVisibleRange'")
      // No object check here, so the position parser decides which node shapes it accepts.
      val mediaPlayerPositionRelativeToVisibleRange = SyncMediaPositionRelativeToVisibleRange.parse(mediaPlayerPositionNode)

      val nextTimelineRangeNode = node.get("nextTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'nextTimelineRange'")
      // Only the next and previous ranges accept JSON null, which becomes Kotlin null. Any other
      // non-object value, such as a string or number, is rejected before delegating, so the range
      // parser always receives an ObjectNode.
      val nextTimelineRange = if (nextTimelineRangeNode.isNull) {
        null
      } else {
        if (nextTimelineRangeNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $nextTimelineRangeNode")
        }
        SyncMediaTimelineRangeData.parse(nextTimelineRangeNode)
      }

      val previousTimelineRangeNode = node.get("previousTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'previousTimelineRange'")
      val previousTimelineRange = if (previousTimelineRangeNode.isNull) {
        null
      } else {
        if (previousTimelineRangeNode !is ObjectNode) {
          throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $previousTimelineRangeNode")
        }
        SyncMediaTimelineRangeData.parse(previousTimelineRangeNode)
      }

      val resolvedMediaPlayerPositionNode = node.get("resolvedMediaPlayerPosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedMediaPlayerPosition'")
      // For this non-null property a JSON null fails the ObjectNode check and throws instead of
      // becoming null.
      if (resolvedMediaPlayerPositionNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: $resolvedMediaPlayerPositionNode")
      }
      val resolvedMediaPlayerPosition = SyncMediaResolvedLocatorData.parse(resolvedMediaPlayerPositionNode)

      val resolvedReaderViewReadingPositionNode = node.get("resolvedReaderViewReadingPosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'resolvedReaderViewReadingPosition'")
      if (resolvedReaderViewReadingPositionNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaResolvedLocatorData. Actual: $resolvedReaderViewReadingPositionNode")
      }
      val resolvedReaderViewReadingPosition = SyncMediaResolvedLocatorData.parse(resolvedReaderViewReadingPositionNode)

      val triggeredByNode = node.get("triggeredBy") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'triggeredBy'")
      val triggeredBy = SyncMediaSyncEventTrigger.parse(triggeredByNode)

      val visibleTimelineRangeNode = node.get("visibleTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaReaderViewSynchronizationStateData: 'visibleTimelineRange'")
      if (visibleTimelineRangeNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelineRangeData. Actual: $visibleTimelineRangeNode")
      }
      val visibleTimelineRange = SyncMediaTimelineRangeData.parse(visibleTimelineRangeNode)

      // Arguments follow the constructor's order, but parse reads keys by name, so key order in
      // the input JSON does not matter.
      return SyncMediaReaderViewSynchronizationStateData(
        mediaPlayerPositionRelativeToVisibleRange,
        nextTimelineRange,
        previousTimelineRange,
        resolvedMediaPlayerPosition,
        resolvedReaderViewReadingPosition,
        triggeredBy,
        visibleTimelineRange,
      )
    }
  }
}
