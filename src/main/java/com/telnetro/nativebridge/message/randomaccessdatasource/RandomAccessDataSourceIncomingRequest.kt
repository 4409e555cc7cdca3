/*
 * Defines the requests that ask a random-access data source for the range from start to end, as a
 * sealed family so that receivers can match on the subtype. Fetch writes sourceId, start and end
 * after the base message fields, and its parse reads them back, throwing IOException when any one
 * is missing.
 */
package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public sealed class RandomAccessDataSourceIncomingRequest(type: String) : NativeBridgeMessage(type) {
	
	/**
	 * Adds nothing to the base class; each subtype calls it first so that the shared fields come
	 * before its own.
	 */
	public override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
	}
	
	public class Fetch(
		public val sourceId: Int,
		public val start: Long,
		public val end: Long
	) : RandomAccessDataSourceIncomingRequest(type = "IRandomAccessDataSourceFetchRequest") {
		
		public override fun serialize(generator: JsonGenerator) {
			super.serialize(generator)
			generator.writeFieldName("sourceId")
			generator.writeNumber(sourceId)
			generator.writeFieldName("start")
			generator.writeNumber(start)
			generator.writeFieldName("end")
			generator.writeNumber(end)
		}
		
		public companion object {
			@Throws(IOException::class)
			public fun parse(node: ObjectNode) : Fetch {
				val sourceId = node.get("sourceId")
				?: throw IOException("JsonParser: Property missing when parsing Fetch: 'sourceId'")
				val start = node.get("start")
				?: throw IOException("JsonParser: Property missing when parsing Fetch: 'start'")
				val end = node.get("end")
				?: throw IOException("JsonParser: Property missing when parsing Fetch: 'end'")
				
				// Jackson's asInt and asLong convert instead of failing, so a textual "7" becomes
				// 7 while "abc" becomes 0 without an error.
				return Fetch(
					sourceId = sourceId.asInt()!!,
					start = start.asLong()!!,
					end = end.asLong()!!,
				)
			}
		}
	}
}
