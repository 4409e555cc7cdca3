/*
 * Carries two optional penalty rules, orphans and widows, and moves them between a Jackson
 * ObjectNode and JSON fields of an object the caller has opened; a rule that is null is neither
 * required on input nor written on output.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ListBreakOptions(
  val orphans: ListBreakOptionsPenaltyRule? = null,
  val widows: ListBreakOptionsPenaltyRule? = null
) {
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ListBreakOptions {
      var orphans: ListBreakOptionsPenaltyRule? = null
      var orphansNode = node.get("orphans")
      if (orphansNode != null) {
        // A key set to JSON null comes back from get as a NullNode, not Kotlin null, so it fails
        // this object check.
        if (orphansNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: $orphansNode")
        orphans = ListBreakOptionsPenaltyRule.parse(orphansNode)
      }

      var widows: ListBreakOptionsPenaltyRule? = null
      var widowsNode = node.get("widows")
      if (widowsNode != null) {
        if (widowsNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing ListBreakOptionsPenaltyRule. Actual: $widowsNode")
        widows = ListBreakOptionsPenaltyRule.parse(widowsNode)
      }

      return ListBreakOptions(orphans, widows)
    }
  }

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // Skipping null rules keeps an absent key absent after a parse and serialize round trip.
    if (orphans != null) {
      generator.writeFieldName("orphans")
      generator.writeStartObject()
      orphans.serialize(generator)
      generator.writeEndObject()
    }

    if (widows != null) {
      generator.writeFieldName("widows")
      generator.writeStartObject()
      widows.serialize(generator)
      generator.writeEndObject()
    }
  }
}
