/*
 * Holds a comparator and a numeric threshold, and converts them to and from Jackson JSON using the
 * same field names in both directions.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/*
 * Used by the CustomCssConfiguredValuePenalizerBuilder to create conditional custom CSS value
 * penalizers for numeric values.
 */
public data class CustomCssValuePenalizerNumericCondition(
  /*
   * The operator of the condition.
   */
  val comparator: CustomCssValuePenalizerNumericConditionComparator,
  /*
   * The value to compare against.
   */
  public val value: Double,
) {
  /**
   * Writes only the two fields, so the caller must open and close the enclosing object. The
   * comparator is written as its string value.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("comparator")
    this.comparator.serialize(generator)

    generator.writeFieldName("value")
    generator.writeNumber(this.value)
  }

  public companion object {
    /**
     * Both properties are required, and a missing one throws IOException. An unknown comparator
     * string is rejected by the comparator's own parse.
     */
    public fun parse(node: ObjectNode): CustomCssValuePenalizerNumericCondition {
      val comparatorNode: JsonNode? = node.get("comparator")
      if (comparatorNode == null) {
        throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'comparator'")
      }
      val comparator: CustomCssValuePenalizerNumericConditionComparator = CustomCssValuePenalizerNumericConditionComparator.parse(comparatorNode)
      val valueNode: JsonNode? = node.get("value")
      if (valueNode == null) {
        throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerNumericCondition: 'value'")
      }
      // asDouble converts loosely: a numeric string such as "1.5" gives 1.5, while text that is
      // not a number gives 0.0 instead of failing.
      val value: Double = valueNode.asDouble()
      return CustomCssValuePenalizerNumericCondition(comparator, value)
    }
  }
}
