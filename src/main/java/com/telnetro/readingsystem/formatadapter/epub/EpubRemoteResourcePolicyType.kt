/*
 * Lists the three remote-resource policy types and maps each one to and from its JSON string,
 * which here equals the constant's name.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class EpubRemoteResourcePolicyType (val value: String) {
	DENY_ALL("DENY_ALL"),
	WHITELIST("WHITELIST"),
	ALLOW_ALL("ALLOW_ALL");
	fun serialize(generator: JsonGenerator) {
		generator.writeString(this.value)
	}
	companion object {
		fun parse(node: JsonNode): EpubRemoteResourcePolicyType {
			// Lookup is exact and case-sensitive on the node text, so "deny_all" or a numeric node
			// throws. The map is built on the first parse.
			val enumValue = valueMapper[node.asText()]
			if (enumValue == null) {
				throw IOException("JsonParser: Unexpected enum value for EpubRemoteResourcePolicyType: '$node'")
			}
			return enumValue
		}
		private val valueMapper by lazy {
			mapOf(
				"DENY_ALL" to EpubRemoteResourcePolicyType.DENY_ALL,
				"WHITELIST" to EpubRemoteResourcePolicyType.WHITELIST,
				"ALLOW_ALL" to EpubRemoteResourcePolicyType.ALLOW_ALL,
			)
		}
	}
}
