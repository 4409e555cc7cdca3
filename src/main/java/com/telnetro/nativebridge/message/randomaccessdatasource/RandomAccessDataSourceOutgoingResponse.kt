/*
 * Defines the responses sent back from a random-access data source. Fetch carries a single string
 * field named base64. serialize writes it after the base message fields, and parse rebuilds it,
 * throwing IOException when the field is absent.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class RandomAccessDataSourceOutgoingResponse(type: String) : NativeBridgeMessage(type) {
	
	public override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
	}
	
	public class Fetch(
		public val base64: String
	) : RandomAccessDataSourceOutgoingResponse(type = "IRandomAccessDataSourceFetchResponse") {
		
		public override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			generator.writeFieldName("base64")
			generator.writeString(base64)
		}
		
		public companion object {
			@Throws(IOException::class)
			public fun parse(node: ObjectNode) : Fetch {
				// Only presence is checked; asText turns a non-text node into its text form, so a
				// number 5 becomes "5".
				val base64 = node.get("base64")
				?: throw IOException("JsonParser: Property missing when parsing Fetch: 'base64'")
				
				return Fetch(
					base64 = base64.asText()!!,
				)
			}
		}
	}
}
