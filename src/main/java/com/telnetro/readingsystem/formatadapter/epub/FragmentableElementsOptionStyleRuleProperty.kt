/*
 * Holds the matched CSS property name as a plain JSON string: serialize writes it with
 * writeString, and parse accepts only a textual node, so a round trip keeps the name exactly. Both
 * declare IOException for Java callers.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The CSS property a [FragmentableElementsOptionStyleRule] matches (such as "display"), kept as the
 * property name the engine reads.
 */
data class FragmentableElementsOptionStyleRuleProperty(val value: String) {
    /** Writes the name as a complete JSON string value. */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: JsonNode): FragmentableElementsOptionStyleRuleProperty {
            // Non-string nodes fail here, with the node itself in the message.
            if (!node.isTextual) {
                throw IOException("JsonParser: Expected a string when parsing FragmentableElementsOptionStyleRuleProperty. Actual: $node")
            }
            return FragmentableElementsOptionStyleRuleProperty(node.asText())
        }
    }
}
