/*
 * Describes one orphan text rule, made of a pattern string, an optional flags string and an
 * integer penalty, together with its JSON form. Both methods deal only with the fields inside an
 * object whose braces the caller writes.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class OrphanTextPatternOptionsRule(
    public val flags: String? = null,
    public val pattern: String,
    public val penalty: Int,
) {
    public fun serialize(generator: JsonGenerator) {
        // flags is left out entirely when it is null, so parsing the output gives null back.
        if (this.flags != null) {
            generator.writeFieldName("flags")
            generator.writeString(this.flags)
        }
        generator.writeFieldName("pattern")
        generator.writeString(this.pattern)
        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)
    }

    public companion object {
        public fun parse(node: ObjectNode): OrphanTextPatternOptionsRule {
            val flags = node.get("flags")?.asText()
            // pattern and penalty are required, and a missing key throws instead of taking a
            // default.
            val pattern = node.get("pattern")?.asText() ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'pattern'")
            val penalty = node.get("penalty")?.asInt() ?: throw IOException("JsonParser: Property missing when parsing OrphanTextPatternOptionsRule: 'penalty'")
            return OrphanTextPatternOptionsRule(
                flags = flags,
                pattern = pattern,
                penalty = penalty,
            )
        }
    }
}
