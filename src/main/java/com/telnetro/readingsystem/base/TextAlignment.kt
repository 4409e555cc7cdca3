/*
 * Maps the four text alignment values to and from their lowercase JSON strings.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class TextAlignment(val value: String) {
  CENTER("center"),
  JUSTIFY("justify"),
  LEFT("left"),
  RIGHT("right");

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  companion object {
    /**
     * Built on first use from values(), so a new constant is picked up by parsing without other
     * changes.
     */
    private val valueMapper: Map<String, TextAlignment> by lazy {
      val map = HashMap<String, TextAlignment>()
      TextAlignment.values().forEach {textAlignment: TextAlignment ->
        map.put(textAlignment.value, textAlignment)
      }
      map
    }

    @Throws(IOException::class)
    fun parse(node: JsonNode): TextAlignment {
      // The lookup is exact and case-sensitive: "left" gives LEFT, while "Left" or any unknown
      // string throws IOException quoting the raw node.
      return when (val result = valueMapper[node.asText()]) {
        null -> throw IOException("JsonParser: Unexpected enum value for TextAlignment: '" + node.toString() + "'")
        else -> result
      }
    }
  }
}
