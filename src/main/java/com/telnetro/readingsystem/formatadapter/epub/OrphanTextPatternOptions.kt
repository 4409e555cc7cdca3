/*
 * Wraps a list of orphan text pattern rules and converts it to and from JSON as a "rules" array of
 * objects. serialize opens and closes each element's object itself and hands the inside to the
 * rule's serialize. parse requires the key and passes each element to the rule's parse, so any
 * error there aborts the whole parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class OrphanTextPatternOptions(
    public val rules: List<OrphanTextPatternOptionsRule>,
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("rules")
        generator.writeStartArray()
        for (rulesEntry in this.rules) {
            generator.writeStartObject()
            rulesEntry.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        public fun parse(node: ObjectNode): OrphanTextPatternOptions {
            // Unlike the plugin options, rules has no default, so an absent key throws an
            // IOException.
            val rulesNode = node.get("rules") ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptions: 'rules'")
            val rules = mutableListOf<OrphanTextPatternOptionsRule>()
            for (rulesChild in rulesNode) {
                val object_ = when {
                    rulesChild is ObjectNode -> rulesChild
                    else -> throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptionsRule. Actual: ${rulesChild.toString()}")
                }
                rules.add(OrphanTextPatternOptionsRule.parse(object_))
            }
            return OrphanTextPatternOptions(
                rules = rules,
            )
        }
    }
}
