/*
 * Carries one console output entry, made of a log level, its text and an optional stack and url,
 * as a bridge message. serialize writes the base message fields through the superclass first and
 * then its own. The companion's parse is the reverse path and throws IOException when logType or
 * message is absent.
 */
package com.telnetro.nativebridge.message.console

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Notifies about console output
 */
public class ConsoleNotification (
	public val logType: ConsoleNotificationLogType,
	public val message: String,
	public val stack: String? = null,
	public val url: String? = null
) : NativeBridgeMessage(type = "IConsoleNotification") {

	public override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("logType")
		logType.serialize(generator)
		generator.writeFieldName("message")
		generator.writeString(message)
		// Keys are written only for non-null values, so an entry without a stack has no stack key
		// at all; parse turns a missing key back into null.
		if (stack != null) {
			generator.writeFieldName("stack")
			generator.writeString(stack)
		}
		if (url != null) {
			generator.writeFieldName("url")
			generator.writeString(url)
		}
	}

	public companion object {
		@Throws(IOException::class)
		public fun parse(node: ObjectNode) : ConsoleNotification {
			// An unknown level string fails here too, because ConsoleNotificationLogType.parse
			// throws instead of returning null.
			val logType = ConsoleNotificationLogType.parse(node.get("logType")
			?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'logType'"))
			val message = node.get("message")
			?: throw IOException("JsonParser: Property missing when parsing ConsoleNotification: 'message'")
			
			return ConsoleNotification(
				logType = logType,
				message = message.asText()!!,
				stack = node.get("stack")?.asText(),
				url = node.get("url")?.asText(),
			)
		}
	}
}
