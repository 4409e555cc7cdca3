/*
 * Carries four tunable options whose defaults appear both in the constructor and in parse, so
 * changing a default means editing both places.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public data class ZipResourceProviderOptions(
    public val chunkCacheSize: Int = 16000000,
    public val maxChunkSize: Int = 400000,
    public val preferredChunkSize: Int = 100000,
    public val transferBuffers: Boolean = true
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("chunkCacheSize")
        generator.writeNumber(chunkCacheSize)
        generator.writeFieldName("maxChunkSize")
        generator.writeNumber(maxChunkSize)
        generator.writeFieldName("preferredChunkSize")
        generator.writeNumber(preferredChunkSize)
        generator.writeFieldName("transferBuffers")
        generator.writeBoolean(transferBuffers)
    }

    public companion object {
        /**
         * Each absent key falls back to its default, so {"maxChunkSize": 500000} keeps the other
         * three defaults. A key present with JSON null converts to 0 or false instead, and this
         * method never throws.
         */
        public fun parse(node: ObjectNode): ZipResourceProviderOptions = ZipResourceProviderOptions(
            chunkCacheSize = node.get("chunkCacheSize")?.asInt() ?: 16000000,
            maxChunkSize = node.get("maxChunkSize")?.asInt() ?: 400000,
            preferredChunkSize = node.get("preferredChunkSize")?.asInt() ?: 100000,
            transferBuffers = node.get("transferBuffers")?.asBoolean() ?: true
        )
    }
}
