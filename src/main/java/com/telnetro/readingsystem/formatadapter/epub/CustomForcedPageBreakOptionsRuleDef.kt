/*
 * Pairs a selector with a ForcedBreakMode to form one forced page-break rule, and converts it to
 * and from JSON. Both properties are required by parse. serialize writes them as bare fields into
 * an object opened by the caller, as CustomForcedPageBreakOptions does.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomForcedPageBreakOptionsRuleDef(
    val breakMode: ForcedBreakMode,
    val selector: String
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("breakMode")
        // A field name must be followed by exactly one value, so ForcedBreakMode.serialize has to
        // emit a single JSON value here.
        this.breakMode.serialize(generator)

        generator.writeFieldName("selector")
        generator.writeString(this.selector)
    }

    companion object {
        fun parse(node: ObjectNode): CustomForcedPageBreakOptionsRuleDef {
            
            val breakModeNode = node.get("breakMode") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'breakMode'"
            )
            // The raw node is passed on whatever its JSON type, so ForcedBreakMode.parse alone
            // decides which break-mode values are valid.
            val breakMode = ForcedBreakMode.parse(breakModeNode)
            
            val selectorNode = node.get("selector") ?: throw IOException(
                "JsonParser: Property missing when parsing CustomForcedPageBreakOptionsRuleDef: 'selector'"
            )
            val selector = selectorNode.asText()
            
            return CustomForcedPageBreakOptionsRuleDef(
                breakMode = breakMode,
                selector = selector
            )
        }
    }
}
