/*
 * Pairs one directive with its list of source strings and converts the pair to and from JSON
 * fields. Unlike the options wrapper, both properties are required here, and parse throws
 * IOException if either key is absent. serialize writes fields only, so the caller opens and
 * closes the enclosing object, as EpubRemoteResourceOptions does for each array element.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubRemoteResourceWhitelistDirective (
val directive: EpubRemoteResourceWhitelistDirectiveDirective,
val sources: List<String>
) {
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("directive")
		this.directive.serialize(generator)
		generator.writeFieldName("sources")
		generator.writeStartArray()
		for (sourcesVal in this.sources) {
			generator.writeString(sourcesVal)
		}
		generator.writeEndArray()
	}
	companion object {
		fun parse(node: ObjectNode): EpubRemoteResourceWhitelistDirective {
			val directiveArg: EpubRemoteResourceWhitelistDirectiveDirective = run {
				val directiveNode: JsonNode? = node["directive"]
				if (directiveNode == null) {
					throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: 'directive'")
				} else {
					EpubRemoteResourceWhitelistDirectiveDirective.parse(directiveNode)
				}
			}
			val sourcesArg: List<String> = run {
				val sourcesNode: JsonNode? = node["sources"]
				if (sourcesNode == null) {
					throw IOException("JsonParser: Property missing when parsing EpubRemoteResourceWhitelistDirective: 'sources'")
				} else {
					run {
						val elements = run {
							val elements_ = mutableListOf<String>()
							// Elements are not type-checked: asText turns each into text, so the
							// number 5 becomes "5". A sources value that is not an array adds no
							// elements instead of failing.
							for (elementNode in sourcesNode) {
								val element = elementNode.asText()
								elements_.add(element)
							}
							elements_
						}
						elements
					}
				}
			}
			return EpubRemoteResourceWhitelistDirective(
				directive = directiveArg,
				sources = sourcesArg
			)
		}
	}
}
