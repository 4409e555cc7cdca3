/*
 * Holds three reflow-plugin tuning numbers and moves them to and from Jackson JSON. serialize
 * writes them as fields of an object the caller has opened, and parse rebuilds an instance from an
 * ObjectNode.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class MediaShrinkReflowPluginOptions(
    public val activationThreshold: Double = 0.15,
    public val maxShrinkFactor: Double = 0.7,
    public val penaltyAtMaxShrinkage: Int = 10,
) {
    /**
     * Writes only field/value pairs, so the caller must call writeStartObject before and
     * writeEndObject after.
     */
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("activationThreshold")
        generator.writeNumber(this.activationThreshold)
        generator.writeFieldName("maxShrinkFactor")
        generator.writeNumber(this.maxShrinkFactor)
        generator.writeFieldName("penaltyAtMaxShrinkage")
        generator.writeNumber(this.penaltyAtMaxShrinkage)
    }

    public companion object {
        public fun parse(node: ObjectNode): MediaShrinkReflowPluginOptions {
            // A missing key falls back to the constructor default. A key holding JSON null is a
            // NullNode rather than Kotlin null, so asDouble yields 0.0 instead.
            val activationThreshold = node.get("activationThreshold")?.asDouble() ?: 0.15
            val maxShrinkFactor = node.get("maxShrinkFactor")?.asDouble() ?: 0.7
            val penaltyAtMaxShrinkage = node.get("penaltyAtMaxShrinkage")?.asInt() ?: 10
            return MediaShrinkReflowPluginOptions(
                activationThreshold = activationThreshold,
                maxShrinkFactor = maxShrinkFactor,
                penaltyAtMaxShrinkage = penaltyAtMaxShrinkage,
            )
        }
    }
}
