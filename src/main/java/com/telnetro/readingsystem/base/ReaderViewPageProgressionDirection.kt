/*
 * Converts the reading direction to and from its JSON string form. serialize writes the constant's
 * string value, and parse looks up a node's text in a map from string value to constant, built
 * lazily on first use.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode

import java.io.IOException

enum class ReaderViewPageProgressionDirection(val value: String) {
  LTR("LTR"),
  RTL("RTL");

  fun serialize(generator: JsonGenerator) {
    generator.writeString(value)
  }

  companion object {
    private val valueMapper: Map<String, ReaderViewPageProgressionDirection> by lazy {
      mutableMapOf<String, ReaderViewPageProgressionDirection>().also {
        for (value in values()) {
          it[value.value] = value
        }
      }
    }

    @Throws(IOException::class)
    fun parse(node: JsonNode): ReaderViewPageProgressionDirection {
      // Matching is exact and case-sensitive, so any text other than "LTR" or "RTL", such as
      // "ltr", throws IOException with the raw node in the message instead of falling back to a
      // default.
      return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for ReaderViewPageProgressionDirection: '${node.toString()}'")
    }
  }
}
