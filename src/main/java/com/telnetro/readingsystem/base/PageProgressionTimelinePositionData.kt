/*
 * Holds an offset and a page index as a data class and maps both to and from JSON fields written
 * into an object the caller has opened.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelinePositionData(
        val offset: Double,

        val pageIndex: Int
) {
    /**
     * Writes offset before pageIndex; parse reads by key, so the order does not matter to it.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("offset")
        generator.writeNumber(offset)
        generator.writeFieldName("pageIndex")
        generator.writeNumber(pageIndex)
    }

    companion object {
        fun parse(node: ObjectNode): PageProgressionTimelinePositionData {
            // Both keys are required. asDouble and asInt turn values they cannot convert into 0.0
            // and 0 rather than failing.
            val offsetNode = node.get("offset") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'offset'")
            val offset: Double = offsetNode.asDouble()
            val pageIndexNode = node.get("pageIndex") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelinePositionData: 'pageIndex'")
            val pageIndex: Int = pageIndexNode.asInt()
            return PageProgressionTimelinePositionData(
                    offset = offset,
                    pageIndex = pageIndex
            )
        }
    }
}
