package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options to set the duration for animating the removal of
 * the transform.
 */
data class ReaderViewTransformManagerOptions (
    /**
     * The duration of the animation when removing the reader
     * view transform.
     */
    val removeTransformAnimationDurationMs: Int = 300
) {

    /**
     * Writes only the field name and value, so the caller must already have opened the enclosing
     * JSON object and must close it afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("removeTransformAnimationDurationMs")
        generator.writeNumber(this.removeTransformAnimationDurationMs)
    }

    companion object {
        fun parse(node: ObjectNode): ReaderViewTransformManagerOptions {
            val removeTransformAnimationDurationMsProperty = node["removeTransformAnimationDurationMs"]
            // A missing field falls back to the same 300 ms default as the constructor.
            val removeTransformAnimationDurationMs = if (removeTransformAnimationDurationMsProperty == null) 300 else  removeTransformAnimationDurationMsProperty.asInt()
            
            return ReaderViewTransformManagerOptions(removeTransformAnimationDurationMs)
        }
    }

}
