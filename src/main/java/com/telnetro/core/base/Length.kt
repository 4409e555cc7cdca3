/*
 * Reads and writes a numeric value paired with a LengthUnit as JSON object fields, handing the
 * unit to LengthUnit's own string form.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class Length(
  val value: Double,
  val unit: LengthUnit,

) {

  /**
   * Emits only the two fields; callers such as RectMargins open and close the enclosing object.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("value")
    generator.writeNumber(this.value)
    generator.writeFieldName("unit")
    this.unit.serialize(generator)
  }

  companion object {
    fun parse(node: ObjectNode): Length {
      val valueNode = node.get("value")
      if (valueNode == null) {
        throw IOException("JsonParser: Property missing when parsing Length: 'value'")
      }
      // asDouble also accepts a numeric string, so "12.5" becomes 12.5.
      val value = valueNode.asDouble()
      val unitNode = node.get("unit")
      if (unitNode == null) {
        throw IOException("JsonParser: Property missing when parsing Length: 'unit'")
      }
      val unit = LengthUnit.parse(unitNode)
      return Length(
        value =  value,
        unit =  unit
      )
    }
  }
}
