/*
 * Holds the policy for remote resources in an EPUB and converts it to and from JSON. serialize
 * writes the policyType string and a whitelistDirectives array, and it hands each element to the
 * directive's own serialize. parse reads the same shape back through the parse methods of the
 * policy-type and directive types. serialize writes fields only, so the caller must already have
 * opened the enclosing JSON object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubRemoteResourceOptions (
val policyType: EpubRemoteResourcePolicyType = EpubRemoteResourcePolicyType.DENY_ALL,
val whitelistDirectives: List<EpubRemoteResourceWhitelistDirective> = listOf()
) {
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("policyType")
		this.policyType.serialize(generator)
		generator.writeFieldName("whitelistDirectives")
		generator.writeStartArray()
		for (whitelistDirectivesVal in this.whitelistDirectives) {
			// The directive's serialize writes only fields, so each array element must be opened
			// and closed here, or the JSON output is invalid.
			generator.writeStartObject()
			whitelistDirectivesVal.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()
	}
	companion object {
		fun parse(node: ObjectNode): EpubRemoteResourceOptions {
			val policyTypeArg: EpubRemoteResourcePolicyType = run {
				val policyTypeNode: JsonNode? = node["policyType"]
				// Only an absent key falls back to DENY_ALL. An explicit JSON null is still a
				// present node, and the enum parse rejects it.
				if (policyTypeNode == null) {
					EpubRemoteResourcePolicyType.DENY_ALL
				} else {
					EpubRemoteResourcePolicyType.parse(policyTypeNode)
				}
			}
			val whitelistDirectivesArg: List<EpubRemoteResourceWhitelistDirective> = run {
				val whitelistDirectivesNode: JsonNode? = node["whitelistDirectives"]
				if (whitelistDirectivesNode == null) {
					listOf()
				} else 
				run {
					val elements = run {
						val elements_ = mutableListOf<EpubRemoteResourceWhitelistDirective>()
						// Iteration walks the array elements. A null or scalar value yields no
						// elements and so gives an empty list.
						for (elementNode in whitelistDirectivesNode) {
							if (elementNode !is ObjectNode) {
								throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceWhitelistDirective. Actual: $elementNode")
							}
							val element = EpubRemoteResourceWhitelistDirective.parse(elementNode)
							elements_.add(element)
						}
						elements_
					}
					elements
				}
			}
			return EpubRemoteResourceOptions(
				policyType = policyTypeArg,
				whitelistDirectives = whitelistDirectivesArg
			)
		}
	}
}
