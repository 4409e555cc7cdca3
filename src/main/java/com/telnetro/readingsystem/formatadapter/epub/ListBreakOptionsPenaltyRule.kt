/*
 * Reads and writes a rule made of two required integers, minItems and penalty, as fields inside a
 * JSON object opened by the caller.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ListBreakOptionsPenaltyRule(
  val minItems: Int,
  val penalty: Int
) {
  companion object {
    @Throws(IOException::class)
    fun parse(node: ObjectNode): ListBreakOptionsPenaltyRule {
      val minItemsNode = node.get("minItems") ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'minItems'")
      // asInt gives 0 for a value it cannot convert, so only a missing key is an error.
      val minItems = minItemsNode.asInt()

      val penaltyNode = node.get("penalty") ?: throw IOException("JsonParser: Property missing when parsing ListBreakOptionsPenaltyRule: 'penalty'")
      val penalty = penaltyNode.asInt()

      return ListBreakOptionsPenaltyRule(minItems, penalty)
    }
  }

  /**
   * For minItems 2 and penalty 100 this emits "minItems":2,"penalty":100.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("minItems")
    generator.writeNumber(minItems)

    generator.writeFieldName("penalty")
    generator.writeNumber(penalty)
  }
}
