/*
 * Maps the two axis names to and from JSON strings: serialize writes the bare string value, and
 * parse looks the node's text up in a map built once on first use, throwing IOException for any
 * other text.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class Axis(val value: String) {
  X("X"),
  Y("Y");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper by lazy {
      val mapper = HashMap<String, Axis>()
      for (item in Axis.values()) {
        mapper.put(item.value, item)
      }
      mapper
    }

    fun parse(node: JsonNode): Axis {
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for Axis: '" + node.toString() + "'")
    }
  }
}
