/*
 * Holds the same three values as the PageProgressionTimeline interface in a plain data class and
 * round-trips them through Jackson. serialize writes the fields into an object the caller has
 * opened and nests the visible range as its own object. parse requires all three keys and throws
 * an IOException if any is missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelineData(
        val timelineType: PageProgressionTimelineType,

        val totalNumberOfPages: Int,

        val visibleTimelineRange: PageProgressionTimelineRangeData
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("timelineType")
        timelineType.serialize(generator)
        generator.writeFieldName("totalNumberOfPages")
        generator.writeNumber(totalNumberOfPages)
        generator.writeFieldName("visibleTimelineRange")
        // The range writes only its fields, so the object braces are added here, and parse expects
        // the same nesting.
        generator.writeStartObject()
        visibleTimelineRange.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): PageProgressionTimelineData {
            val timelineTypeNode = node.get("timelineType") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'timelineType'")
            val timelineType: PageProgressionTimelineType = PageProgressionTimelineType.parse(timelineTypeNode)
            val totalNumberOfPagesNode = node.get("totalNumberOfPages") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'totalNumberOfPages'")
            // A non-numeric value becomes 0 through asInt instead of throwing.
            val totalNumberOfPages: Int = totalNumberOfPagesNode.asInt()
            val visibleTimelineRangeNode = node.get("visibleTimelineRange") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineData: 'visibleTimelineRange'")
            // The check also smart-casts the node to ObjectNode for
            // PageProgressionTimelineRangeData.parse. A scalar or array range fails here, with the
            // node shown in the message.
            if (visibleTimelineRangeNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: ${visibleTimelineRangeNode}") }
            val visibleTimelineRange: PageProgressionTimelineRangeData = PageProgressionTimelineRangeData.parse(visibleTimelineRangeNode)
            return PageProgressionTimelineData(
                    timelineType = timelineType,
                    totalNumberOfPages = totalNumberOfPages,
                    visibleTimelineRange = visibleTimelineRange
            )
        }
    }
}
