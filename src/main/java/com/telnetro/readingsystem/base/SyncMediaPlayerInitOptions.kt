/*
 * Holds player start-up options with defaults, and reads them from or writes them to JSON fields
 * through Jackson.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

data class SyncMediaPlayerInitOptions(
    val addDefaultMediaObjectRenderers: Boolean = true,
    val preloadAheadMs: Int = 20000,
    val preloadBehindMs: Int = 5000
) {


    companion object {

        /**
         * Any key missing from the node falls back to the constructor default, so
         * {"preloadAheadMs":1000} gives true, 1000, 5000.
         */
        fun parse(node: ObjectNode): SyncMediaPlayerInitOptions {
            return SyncMediaPlayerInitOptions(
                addDefaultMediaObjectRenderers = node.get("addDefaultMediaObjectRenderers")?.asBoolean() ?: true,
                preloadAheadMs = node.get("preloadAheadMs")?.asInt() ?: 20000,
                preloadBehindMs = node.get("preloadBehindMs")?.asInt() ?: 5000
            )
        }
    }

    /**
     * Writes only name/value pairs without braces, so the caller must start the enclosing object
     * before this call and close it afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("addDefaultMediaObjectRenderers")
        generator.writeBoolean(this.addDefaultMediaObjectRenderers)

        generator.writeFieldName("preloadAheadMs")
        generator.writeNumber(this.preloadAheadMs)

        generator.writeFieldName("preloadBehindMs")
        generator.writeNumber(this.preloadBehindMs)
    }
}
