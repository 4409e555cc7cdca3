/*
 * Wraps one CSS property name so Jackson writes it as a bare JSON string, and parse reads it back
 * from a textual node, keeping the name unchanged on a round trip. parse rejects anything else
 * with an IOException.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * A CSS property whose values a [CustomCssValuePenalizerRule] penalizes, kept as the property name
 * the engine reads (such as "float"), so every property the engine knows can be named.
 */
data class CustomCssValuePenalizerRuleProperties(val value: String) {
    /** Writes the name as a complete JSON string value. */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        fun parse(node: JsonNode): CustomCssValuePenalizerRuleProperties {
            // Numbers, objects and null nodes are refused here rather than turned into text by
            // asText.
            if (!node.isTextual) {
                throw IOException("JsonParser: Expected a string when parsing CustomCssValuePenalizerRuleProperties. Actual: $node")
            }
            return CustomCssValuePenalizerRuleProperties(node.asText())
        }
    }
}
