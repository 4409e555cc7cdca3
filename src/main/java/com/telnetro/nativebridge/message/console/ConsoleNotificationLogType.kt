/*
 * Maps each console log level to the lowercase string used in JSON. serialize writes that string,
 * and parse finds the constant again through a table keyed by it.
 */
package com.telnetro.nativebridge.message.console

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Enum which specifies different log types
 */
public enum class ConsoleNotificationLogType(public val value: String) {
	LOG(value = "log"),
	ERROR(value = "error"),
	WARN(value = "warn"),
	INFO(value = "info"),
	DEBUG(value = "debug"),
	ONERROR(value = "onerror");
	
	public fun serialize(generator: JsonGenerator) {
		generator.writeString(value)
	}
	
	public companion object {
		/**
		 * Built on first use from every constant; for example "warn" maps to WARN.
		 */
		private val valueMapper: MutableMap<String, ConsoleNotificationLogType> by lazy {
			val mapper = mutableMapOf<String, ConsoleNotificationLogType>()
			values().forEach { mapper[it.value] = it }
			mapper
		}
		
		@Throws(IOException::class)
		public fun parse(node: JsonNode): ConsoleNotificationLogType {
			// The match is exact: "WARN" or any other unlisted text throws IOException naming the
			// node.
			return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ConsoleNotificationLogType: '$node'")
		}
	}
}
