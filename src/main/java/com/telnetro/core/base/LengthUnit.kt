/*
 * Converts the three length units to and from their JSON string names, with parse resolving the
 * text through a lazily built map.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class LengthUnit(val value: String) {
  CSS_PIXELS("CSS_PIXELS"),
  PERCENT("PERCENT"),
  DEVICE_PIXELS("DEVICE_PIXELS");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper by lazy {
      val mapper = HashMap<String, LengthUnit>()
      for (item in LengthUnit.values()) {
        mapper.put(item.value, item)
      }
      mapper
    }

    /**
     * The lookup is exact and case-sensitive, so "css_pixels" fails with an IOException that
     * quotes the node.
     */
    fun parse(node: JsonNode): LengthUnit {
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for LengthUnit: '" + node.toString() + "'")
    }
  }
}
