package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A font family applied to the elements matching a selector.
 *
 * @property family The font family value.
 * @property selector The font selector.
 * @constructor Create a new publication font selector.
 */
data class PublicationStyleFontSelector (
    val family: String,
    val selector: String
) {

    /**
     * Writes both fields into an object the caller has already opened; neither field can be null,
     * so no null handling is needed.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("family", family)
        generator.writeStringField("selector", selector)
    }
    
    companion object {

        /**
         * Both properties are required and a missing key throws IOException. A JSON null is not
         * rejected and parses as the text "null".
         */
        fun parse(node: ObjectNode): PublicationStyleFontSelector {
            val propFamily = node.get("family")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'family'")
            val propSelector = node.get("selector")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSelector: 'selector'")
            return PublicationStyleFontSelector(
                family = propFamily,
                selector = propSelector
            )
        }
        
    }

}
