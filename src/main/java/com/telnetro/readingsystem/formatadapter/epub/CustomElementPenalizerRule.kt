/*
 * Represents a penalty rule for elements matched by a selector, with optional overrides and an
 * optional skipIfFragmented flag, and converts it to and from JSON. parse builds each override
 * through CustomElementPenalizerOverrideRule.parse. serialize wraps each override in its own
 * object around that class's field-only serialize. Both optional properties stay null when absent
 * and are left out again on output.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerRule(
    val overrides: List<CustomElementPenalizerOverrideRule>? = null,
    val penalty: Int,
    val selector: String,
    val skipIfFragmented: Boolean? = null
) {
    fun serialize(generator: JsonGenerator) {
        // A null list writes no "overrides" key, but an empty list writes an empty array, so the
        // two cases survive a parse and serialize round trip.
        this.overrides?.let {
            generator.writeFieldName("overrides")
            generator.writeStartArray()
            for (item in it) {
                // The override's serialize writes only fields, so the object braces must be opened
                // and closed here.
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)

        generator.writeFieldName("selector")
        generator.writeString(this.selector)

        this.skipIfFragmented?.let {
            generator.writeFieldName("skipIfFragmented")
            generator.writeBoolean(it)
        }
    }

    companion object {
        fun parse(node: ObjectNode): CustomElementPenalizerRule {
            
            val overridesNode = node.get("overrides")
            val overrides: List<CustomElementPenalizerOverrideRule>? =
                overridesNode?.let {
                    // map walks the node's children: the elements of an array, the values of an
                    // object, nothing for a scalar. An explicit JSON null arrives as a NullNode,
                    // not a Kotlin null, so it parses as an empty list.
                    it.map { el ->
                        if (el !is ObjectNode) {
                            // A single non-object element aborts the whole parse, and the message
                            // carries that element's JSON text.
                            throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerOverrideRule. Actual: ${el.toString()}")
                        }
                        CustomElementPenalizerOverrideRule.parse(el)
                    }
                }
            
            val penaltyNode = node.get("penalty") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomElementPenalizerRule: 'penalty'"
            )
            val penalty = penaltyNode.asInt()
            
            val selectorNode = node.get("selector") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomElementPenalizerRule: 'selector'"
            )
            val selector = selectorNode.asText()

            val skipIfFragmentedNode = node.get("skipIfFragmented")
            val skipIfFragmented: Boolean? =
                skipIfFragmentedNode?.let {
                    // Jackson's asBoolean also accepts the text "true", and it turns other
                    // non-boolean values into false.
                    it.asBoolean()
                }
            
            return CustomElementPenalizerRule(
                overrides = overrides,
                penalty = penalty,
                selector = selector,
                skipIfFragmented = skipIfFragmented
            )
        }
    }
}
