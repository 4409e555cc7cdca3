/*
 * Holds a pair of timeline positions, end and start, and converts it to and from JSON. serialize
 * writes each position as a nested object through PageProgressionTimelinePositionData.serialize,
 * and parse reads both back from a Jackson tree, so the two methods must agree on field names.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class PageProgressionTimelineRangeData (
	val end: PageProgressionTimelinePositionData,
	val start: PageProgressionTimelinePositionData,
) {
	/**
	 * Writes only the two fields, so the caller must already have opened the enclosing object and
	 * must close it afterwards.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("end");
		generator.writeStartObject();
		end.serialize(generator)
		generator.writeEndObject();
		generator.writeFieldName("start");
		generator.writeStartObject();
		start.serialize(generator)
		generator.writeEndObject();

	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PageProgressionTimelineRangeData {
			// Both properties are required and must be JSON objects; a missing key or any other
			// node type throws IOException.
			val endPropertyValue = node.get("end") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'end'");
			val end = if (endPropertyValue !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: " + endPropertyValue.toString()) else PageProgressionTimelinePositionData.parse(endPropertyValue);
			val startPropertyValue = node.get("start") ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRangeData: 'start'");
			val start = if (startPropertyValue !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: " + startPropertyValue.toString()) else PageProgressionTimelinePositionData.parse(startPropertyValue);


			return PageProgressionTimelineRangeData(
				end,
				start,
			)
		}
	}
}
