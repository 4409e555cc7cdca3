/*
 * Holds a point on the sync-media timeline as a segment index plus a millisecond offset, and
 * converts it to and from Jackson JSON. serialize writes only the two fields into an object the
 * caller has already opened, and parse reads them back from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelinePositionData(
  val segmentIndex: Int,
  val offsetMs: Int
) {

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("segmentIndex")
    generator.writeNumber(segmentIndex)
    generator.writeFieldName("offsetMs")
    generator.writeNumber(offsetMs)
  }

  companion object {

    @Throws(IOException::class)
    fun parse(node: ObjectNode): SyncMediaTimelinePositionData {
      var segmentIndex: Int
      var offsetMs: Int

      // A missing key makes get return null and so throws IOException, but a present value that is
      // not numeric is converted by asInt, which Jackson returns as 0.
      segmentIndex = node.get("segmentIndex")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'segmentIndex'")
      offsetMs = node.get("offsetMs")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing SyncMediaTimelinePositionData: 'offsetMs'")
      return SyncMediaTimelinePositionData(
        segmentIndex = segmentIndex,
        offsetMs = offsetMs
      )
    }
  }
}
