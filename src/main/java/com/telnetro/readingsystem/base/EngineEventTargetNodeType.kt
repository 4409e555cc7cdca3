/*
 * Maps node types to the integer codes written in JSON, with a lazily built reverse lookup for
 * parsing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetNodeType(val value: Int) {
	UNKNOWN(0),
	XML_ELEMENT(1),
	SYNC_MEDIA_XML_ELEMENT(101);

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeNumber(value)
	}

	companion object {
		private val valueMapper: Map<Int, EngineEventTargetNodeType> by lazy {
			val valueMapper = mutableMapOf<Int, EngineEventTargetNodeType>()
			EngineEventTargetNodeType.values().forEach {
				valueMapper[it.value] = it
			}
			valueMapper
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): EngineEventTargetNodeType {
			// Input that asInt cannot read becomes 0 and so maps to UNKNOWN; an unlisted number
			// such as 2 throws.
			return valueMapper[node.asInt()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetNodeType: '${node.toString()}'")
		}
	}
}
