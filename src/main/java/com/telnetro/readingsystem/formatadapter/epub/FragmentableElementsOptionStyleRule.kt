/*
 * Reads a style rule, a property plus string values, from a Jackson ObjectNode and writes it back
 * as fields of a JSON object the caller has already opened.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FragmentableElementsOptionStyleRule(
  val property: FragmentableElementsOptionStyleRuleProperty,
  val values: List<String>
) {
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): FragmentableElementsOptionStyleRule {
      var propertyNode = node.get("property") ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'property'")
      val property = FragmentableElementsOptionStyleRuleProperty.parse(propertyNode)

      var valuesNode = node.get("values") ?: throw IOException("JsonParser: Property missing when parsing FragmentableElementsOptionStyleRule: 'values'")
      // Elements are turned into text; a scalar node has no elements, so it gives an empty list
      // rather than an error.
      val values = valuesNode.map { it.asText() }

      return FragmentableElementsOptionStyleRule(property, values)
    }
  }

  /**
   * Writes no braces itself; FragmentableElementsOptions wraps each rule in writeStartObject and
   * writeEndObject.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("property")
    property.serialize(generator)

    generator.writeFieldName("values")
    generator.writeStartArray()
    for (value in values) {
     generator.writeString(value)
    }
    generator.writeEndArray()
  }
}
