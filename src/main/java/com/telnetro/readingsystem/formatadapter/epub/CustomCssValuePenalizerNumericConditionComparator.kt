package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/*
 * Used within a CustomCssValuePenalizerNumericCondition to compare against a numeric value.
 */
public enum class CustomCssValuePenalizerNumericConditionComparator(public val `value`: String) {
  /*
   * Applies penalization when the CSS value is greater than the value specified in the
   * CustomCssValuePenalizerNumericCondition.
   */
  GREATER_THAN("GREATER_THAN"),
  /*
   * Applies penalization when the CSS value is less than the value specified in the
   * CustomCssValuePenalizerNumericCondition.
   */
  LESS_THAN("LESS_THAN"),
  /*
   * Applies penalization when the CSS value is equal to the value specified in the
   * CustomCssValuePenalizerNumericCondition.
   */
  EQUAL("EQUAL");

  /**
   * Writes the wire string held in `value`, not the Kotlin constant name, although the two are the
   * same today.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeString(this.value)
  }

  public companion object {
    /**
     * Lookup is exact and case-sensitive on the node text. A non-text node such as a number
     * becomes its text form, which matches no entry and so throws.
     */
    public fun parse(node: JsonNode): CustomCssValuePenalizerNumericConditionComparator {
      val foundValue: CustomCssValuePenalizerNumericConditionComparator? =
          valueMapper[node.asText()]
      if (foundValue == null) {
        throw IOException("JsonParser: Unexpected enum value for CustomCssValuePenalizerNumericConditionComparator: '${node}'")
      } else {
        return foundValue
      }
    }

    /**
     * Built once on first use, keyed by each constant's wire string. Adding a constant needs no
     * change here.
     */
    private val valueMapper: Map<String, CustomCssValuePenalizerNumericConditionComparator> by lazy {
        val result: HashMap<String, CustomCssValuePenalizerNumericConditionComparator> = HashMap()
        for(value in CustomCssValuePenalizerNumericConditionComparator.values()) {
          result.put(value.value, value)
        }
        result
    }
  }
}
