/*
 * Lists the page timeline kinds and maps each one to its JSON string; serialize writes that string
 * and parse resolves it back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class PageProgressionTimelineType(val value: String) {
	FIXED_PAGES("FIXED_PAGES"),
	ESTIMATED_PAGES("ESTIMATED_PAGES"),
	RENDERED_PAGES("RENDERED_PAGES");

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	companion object {
		/**
		 * Built once, on first use, and keyed by each constant's string value.
		 */
		private val valueMapper:
		Map<String, PageProgressionTimelineType> by lazy {
			val mapper: MutableMap<String, PageProgressionTimelineType> = HashMap()
			for (enumValue in values()) {
				mapper[enumValue.value] = enumValue;
			}
			mapper;
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): PageProgressionTimelineType {
			// The text must match a value exactly, case included; anything else throws
			// IOException.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for PageProgressionTimelineType: '" + node.toString() + "'");
		}
	}
}
