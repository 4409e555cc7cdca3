/*
 * Maps event target object types to the strings written in JSON and resolves them back through a
 * lazily built lookup keyed by those strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EngineEventTargetObjectType(val value: String) {
	ENGINE_EVENT_TARGET("ENGINE_EVENT_TARGET"),
	SYNC_MEDIA_SEGMENT_TARGET("SYNC_MEDIA_SEGMENT_TARGET");

	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}

	companion object {
		private val valueMapper: Map<String, EngineEventTargetObjectType> by lazy {
			val valueMapper = mutableMapOf<String, EngineEventTargetObjectType>()
			EngineEventTargetObjectType.values().forEach {
				valueMapper[it.value] = it
			}
			valueMapper
		}

		@Throws(IOException::class)
		fun parse(node: JsonNode): EngineEventTargetObjectType {
			// The match is exact and case-sensitive, so "engine_event_target" or any other
			// unlisted text throws.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventTargetObjectType: '$node'")
		}
	}
}
