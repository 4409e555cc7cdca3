/*
 * Groups optional settings for unforced text breaks: three nested rules for orphans, widows and a
 * lone unfragmented widow, plus a fragmentation penalty. serialize and parse treat every field as
 * optional, so absent data stays null in both directions instead of picking up defaults. Nested
 * rules are written as JSON objects whose braces this class emits around the rule's own serialize
 * call, and they are read back through UnforcedTextBreakOptionsRule.parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class UnforcedTextBreakOptions(
    public val loneWidowNotFragmented: UnforcedTextBreakOptionsRule? = null,
    public val orphans: UnforcedTextBreakOptionsRule? = null,
    public val textFragmentationPenalty: Int? = null,
    public val widows: UnforcedTextBreakOptionsRule? = null,
) {
    /**
     * Null fields are skipped, so an all-null instance writes no fields at all and the caller's
     * object stays empty.
     */
    public fun serialize(generator: JsonGenerator) {
        if (this.loneWidowNotFragmented != null) {
            generator.writeFieldName("loneWidowNotFragmented")
            generator.writeStartObject()
            this.loneWidowNotFragmented.serialize(generator)
            generator.writeEndObject()
        }
        if (this.orphans != null) {
            generator.writeFieldName("orphans")
            generator.writeStartObject()
            this.orphans.serialize(generator)
            generator.writeEndObject()
        }
        if (this.textFragmentationPenalty != null) {
            generator.writeFieldName("textFragmentationPenalty")
            generator.writeNumber(this.textFragmentationPenalty)
        }
        if (this.widows != null) {
            generator.writeFieldName("widows")
            generator.writeStartObject()
            this.widows.serialize(generator)
            generator.writeEndObject()
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): UnforcedTextBreakOptions {
            val loneWidowNotFragmentedNode = node.get("loneWidowNotFragmented")
            // There are three cases: an absent key gives null, an object is parsed, and anything
            // else throws. An explicit JSON null is a NullNode rather than Kotlin null, so it
            // falls into the throwing branch.
            val loneWidowNotFragmented = when {
                loneWidowNotFragmentedNode == null -> null
                loneWidowNotFragmentedNode is ObjectNode -> loneWidowNotFragmentedNode
                else -> throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: ${loneWidowNotFragmentedNode.toString()}")
            }?.let(UnforcedTextBreakOptionsRule::parse)
            val orphansNode = node.get("orphans")
            // Applies the same three-way check as above, first to orphans and then to widows.
            val orphans = when {
                orphansNode == null -> null
                orphansNode is ObjectNode -> orphansNode
                else -> throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: ${orphansNode.toString()}")
            }?.let(UnforcedTextBreakOptionsRule::parse)
            // There is no default here: an absent key stays null, while JSON null becomes 0
            // through asInt.
            val textFragmentationPenalty = node.get("textFragmentationPenalty")?.asInt()
            val widowsNode = node.get("widows")
            val widows = when {
                widowsNode == null -> null
                widowsNode is ObjectNode -> widowsNode
                else -> throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: ${widowsNode.toString()}")
            }?.let(UnforcedTextBreakOptionsRule::parse)
            return UnforcedTextBreakOptions(
                loneWidowNotFragmented = loneWidowNotFragmented,
                orphans = orphans,
                textFragmentationPenalty = textFragmentationPenalty,
                widows = widows,
            )
        }
    }
}
