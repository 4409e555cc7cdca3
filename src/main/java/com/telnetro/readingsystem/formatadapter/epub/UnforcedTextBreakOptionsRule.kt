package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * A rule for unforced text breaks. Properties that are null are left out when serializing.
 *
 * @property minLines The minimum number of lines.
 * @property minLinesFromCss Whether the minimum number of lines is taken from CSS.
 * @property penalty The penalty value of this rule.
 */
data class UnforcedTextBreakOptionsRule(
    public val minLines: Int? = null,
    public val minLinesFromCss: Boolean? = null,
    public val penalty: Int? = null
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): UnforcedTextBreakOptionsRule {
            // A missing key gives null; a key that is present but not numeric becomes 0 through
            // Jackson's asInt rather than failing.
            val minLines = node.get("minLines")?.asInt()
            val minLinesFromCss = node.get("minLinesFromCss")?.asBoolean()
            val penalty = node.get("penalty")?.asInt()
            return UnforcedTextBreakOptionsRule(minLines, minLinesFromCss, penalty)
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // Each null property is skipped, so parse on the written fields yields an equal rule; the
        // caller must already have opened the enclosing object.
        if (this.minLines != null) {
            generator.writeFieldName("minLines")
            generator.writeNumber(this.minLines)
        }

        if (this.minLinesFromCss != null) {
            generator.writeFieldName("minLinesFromCss")
            generator.writeBoolean(this.minLinesFromCss)
        }

        if (this.penalty != null) {
            generator.writeFieldName("penalty")
            generator.writeNumber(this.penalty)
        }
    }
}
