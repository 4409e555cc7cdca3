/*
 * Pairs two timeline positions as the end and start of a range and converts the pair to and from
 * JSON. serialize nests each position in its own object under the keys "end" then "start", and
 * parse reverses this by handing each nested ObjectNode to the position parser.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class SyncMediaTimelineRangeData(
  val end: SyncMediaTimelinePositionData,
  val start: SyncMediaTimelinePositionData
) {

  /**
   * Writes fields only, so the enclosing object must already be open; each position is wrapped in
   * its own object markers because the position serializer writes none.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("end")
    generator.writeStartObject()
    end.serialize(generator)
    generator.writeEndObject()

    generator.writeFieldName("start")
    generator.writeStartObject()
    start.serialize(generator)
    generator.writeEndObject()
  }

  companion object {

    @Throws(IOException::class)
    fun parse(node: ObjectNode): SyncMediaTimelineRangeData {
      var end: SyncMediaTimelinePositionData
      var start: SyncMediaTimelinePositionData

      end = run {
        val innerNode:JsonNode? = node.get("end")

        // A missing key and a value of the wrong kind, such as a number or an array, fail with
        // different messages, and the second one includes the offending node's text.
        if (null != innerNode) {
          if (innerNode is ObjectNode) {
            SyncMediaTimelinePositionData.parse(innerNode as ObjectNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + innerNode.toString())
          }
        } else {
          throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'end'")
        }
      }

      start = run {
        val innerNode:JsonNode? = node.get("start")

        if (null != innerNode) {
          if (innerNode is ObjectNode) {
            SyncMediaTimelinePositionData.parse(innerNode as ObjectNode)
          } else {
            throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + innerNode.toString())
          }
        } else {
          throw IOException("JsonParser: Property missing when parsing SyncMediaTimelineRangeData: 'start'")
        }
      }

      return SyncMediaTimelineRangeData(
        end = end,
        start = start
      )
    }
  }
}
