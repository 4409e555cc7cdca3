/*
 * Holds one override of an element penalty, keyed by a CSS-style selector string, and converts it
 * to and from JSON. parse reads penalty and selector from an ObjectNode and fails if either is
 * missing. serialize writes context, penalty and selector as bare fields, so the caller must open
 * and close the enclosing object, as CustomElementPenalizerRule.serialize does.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOverrideRule(
    val penalty: Int,
    val selector: String
) {
    /**
     * Fixed to "descendant" and declared outside the constructor, so it takes no part in equals,
     * hashCode or copy. parse never reads a "context" property, yet serialize always writes this
     * value.
     */
    val context: String = "descendant"

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("context")
        generator.writeString(this.context)

        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)

        generator.writeFieldName("selector")
        generator.writeString(this.selector)
    }

    companion object {
        fun parse(node: ObjectNode): CustomElementPenalizerOverrideRule {
            
            val penaltyNode = node.get("penalty") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'penalty'"
            )
            // Jackson's asInt gives 0 for a value it cannot convert, so a non-numeric penalty is
            // accepted as 0 rather than rejected.
            val penalty = penaltyNode.asInt()
            
            val selectorNode = node.get("selector") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomElementPenalizerOverrideRule: 'selector'"
            )
            val selector = selectorNode.asText()
            
            return CustomElementPenalizerOverrideRule(
                penalty = penalty,
                selector = selector
            )
        }
    }
}
