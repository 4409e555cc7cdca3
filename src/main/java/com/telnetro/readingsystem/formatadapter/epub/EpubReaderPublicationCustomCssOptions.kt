/*
 * Holds two lists of CSS strings, one for the start injection point and one for the end, and
 * converts them to and from JSON with Jackson. The serialize method writes only field names and
 * arrays, so the caller must already have opened an enclosing JSON object; parse reads those same
 * two field names back.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class EpubReaderPublicationCustomCssOptions(
  /**
   * An array of strings containing stringified CSS at the end injection point.
   *
   * @default []
   */
  public val injectionPointEnd: List<String> = emptyList(),
  /**
   * An array of strings containing stringified CSS at the start injection point.
   *
   * @default []
   */
  public val injectionPointStart: List<String> = emptyList()
) {

  @Throws(IOException::class)
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("injectionPointEnd")
    generator.writeStartArray()
    // Strings are written in list order, and an empty list still produces an empty array.
    injectionPointEnd.forEach {
      generator.writeString(it)
    }
    generator.writeEndArray()
    generator.writeFieldName("injectionPointStart")
    generator.writeStartArray()
    injectionPointStart.forEach {
      generator.writeString(it)
    }
    generator.writeEndArray()
  }

  public companion object {

    public fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions {
      // A missing field gives Kotlin null, so the elvis operator supplies an empty list. An
      // explicit JSON null is a NullNode, which has no elements, so it also maps to an empty list.
      val injectionPointEnd =
          node["injectionPointEnd"]?.map { it.asText() } ?: emptyList()
      val injectionPointStart =
          node["injectionPointStart"]?.map { it.asText() } ?: emptyList()
      return EpubReaderPublicationCustomCssOptions(injectionPointEnd, injectionPointStart)
    }
  }
}
