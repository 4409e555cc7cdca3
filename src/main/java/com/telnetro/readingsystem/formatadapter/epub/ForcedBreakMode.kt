/*
 * Lists the five forced break modes and maps each one to and from its lowercase JSON string.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class ForcedBreakMode (val value: String) {
	PAGE("page"),
	LEFT("left"),
	RIGHT("right"),
	RECTO("recto"),
	VERSO("verso");
	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}
	companion object {
		fun parse(node: JsonNode): ForcedBreakMode {
			// The keys are the lowercase values, so "right" parses to RIGHT while "RIGHT" throws
			// IOException. The message shows the node as JSON, quotes included.
			val enumValue = valueMapper[node.asText()]
			if (enumValue == null) {
				throw IOException("JsonParser: Unexpected enum value for ForcedBreakMode: '$node'")
			}
			return enumValue
		}
		private val valueMapper by lazy {
			mapOf(
				"page" to ForcedBreakMode.PAGE,
				"left" to ForcedBreakMode.LEFT,
				"right" to ForcedBreakMode.RIGHT,
				"recto" to ForcedBreakMode.RECTO,
				"verso" to ForcedBreakMode.VERSO,
			)
		}
	}
}
