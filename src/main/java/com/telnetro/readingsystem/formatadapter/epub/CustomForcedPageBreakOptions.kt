/*
 * Groups three lists of forced page-break rules: break after, break before and break markers. It
 * converts them to and from JSON. parse turns each array element into a
 * CustomForcedPageBreakOptionsRuleDef, and serialize writes each rule as its own object. Unlike
 * the optional lists in CustomElementPenalizerRule, these lists are never null. A missing key
 * parses as an empty list, and every key is always written.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every list defaults to empty, so an instance built with no arguments serializes to three empty
 * arrays.
 */
data class CustomForcedPageBreakOptions(
    val breakAfterRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList(),
    val breakBeforeRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList(),
    val breakMarkersRules: List<CustomForcedPageBreakOptionsRuleDef> = emptyList()
) {
    /**
     * Writes bare fields only, so the caller must already have opened the enclosing object. All
     * three arrays are written even when empty. As a result, input with a missing key comes back
     * out with that key as an empty array.
     */
    fun serialize(generator: JsonGenerator) {
        
        generator.writeFieldName("breakAfterRules")
        generator.writeStartArray()
        for (item in this.breakAfterRules) {
            // The rule's serialize writes only its fields, so each rule needs its own surrounding
            // object here.
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        
        generator.writeFieldName("breakBeforeRules")
        generator.writeStartArray()
        for (item in this.breakBeforeRules) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        
        generator.writeFieldName("breakMarkersRules")
        generator.writeStartArray()
        for (item in this.breakMarkersRules) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    companion object {
        fun parse(node: ObjectNode): CustomForcedPageBreakOptions {
            
            // The three parse blocks are identical apart from the key. Element order is kept, so
            // rules serialize back in the order they were read.
            val breakAfterRulesNode = node.get("breakAfterRules")
            val breakAfterRules: List<CustomForcedPageBreakOptionsRuleDef> =
                breakAfterRulesNode?.let {
                    // Iterating the node yields array elements. A scalar yields nothing, and a
                    // JSON null arrives as a NullNode, so both become an empty list rather than an
                    // error.
                    it.map { el ->
                        if (el !is ObjectNode) {
                            // Any non-object element aborts parsing of the whole options object,
                            // including lists that were already read.
                            throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${el.toString()}")
                        }
                        CustomForcedPageBreakOptionsRuleDef.parse(el)
                    }
                } ?: emptyList()
            
            val breakBeforeRulesNode = node.get("breakBeforeRules")
            val breakBeforeRules: List<CustomForcedPageBreakOptionsRuleDef> =
                breakBeforeRulesNode?.let {
                    it.map { el ->
                        if (el !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${el.toString()}")
                        }
                        CustomForcedPageBreakOptionsRuleDef.parse(el)
                    }
                } ?: emptyList()
            
            val breakMarkersRulesNode = node.get("breakMarkersRules")
            val breakMarkersRules: List<CustomForcedPageBreakOptionsRuleDef> =
                breakMarkersRulesNode?.let {
                    it.map { el ->
                        if (el !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptionsRuleDef. Actual: ${el.toString()}")
                        }
                        CustomForcedPageBreakOptionsRuleDef.parse(el)
                    }
                } ?: emptyList()
            
            return CustomForcedPageBreakOptions(
                breakAfterRules = breakAfterRules,
                breakBeforeRules = breakBeforeRules,
                breakMarkersRules = breakMarkersRules
            )
        }
    }
}
