/*
 * Holds one archive entry's sizes, compression method, path and chunk position, and converts it to
 * and from JSON fields. serialize writes only the eight fields and leaves the enclosing object to
 * the caller, as ZipArchiveInformation does for each element of its list. parse requires every key
 * and converts each value with Jackson's lenient as- methods, so only a missing key is an error,
 * not a wrong type.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public data class ZipEntry(
    public val compressedSize: Long,
    public val compressionMethod: Int,
    public val entrySize: Int,
    public val numChunks: Int,
    public val path: String,
    public val startChunkIndex: Int,
    public val startOffsetInChunk: Int,
    public val uncompressedSize: Long
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // Keys go out in a fixed alphabetical order. parse looks them up by name, so the order
        // matters only to readers of the text, not to a round trip.
        generator.writeFieldName("compressedSize")
        generator.writeNumber(compressedSize)
        generator.writeFieldName("compressionMethod")
        generator.writeNumber(compressionMethod)
        generator.writeFieldName("entrySize")
        generator.writeNumber(entrySize)
        generator.writeFieldName("numChunks")
        generator.writeNumber(numChunks)
        generator.writeFieldName("path")
        generator.writeString(path)
        generator.writeFieldName("startChunkIndex")
        generator.writeNumber(startChunkIndex)
        generator.writeFieldName("startOffsetInChunk")
        generator.writeNumber(startOffsetInChunk)
        generator.writeFieldName("uncompressedSize")
        generator.writeNumber(uncompressedSize)
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ZipEntry {
            // Keys are checked in declaration order, and only the first absent one is reported,
            // because the later ones are never examined.
            val compressedSizeNode = node.get("compressedSize")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'compressedSize'")

            // The two sizes are read as Long and the other numbers as Int. A non-numeric value
            // converts to 0 rather than failing, while numeric text such as "512" converts to 512.
            val compressedSize: Long = compressedSizeNode.asLong()
            val compressionMethodNode = node.get("compressionMethod")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'compressionMethod'")

            val compressionMethod: Int = compressionMethodNode.asInt()
            val entrySizeNode = node.get("entrySize")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'entrySize'")

            val entrySize: Int = entrySizeNode.asInt()
            val numChunksNode = node.get("numChunks")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'numChunks'")

            val numChunks: Int = numChunksNode.asInt()
            val pathNode = node.get("path")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'path'")

            // Any scalar becomes text. A JSON null gives the string "null" rather than an error,
            // and an object or array gives an empty string.
            val path: String = pathNode.asText()
            val startChunkIndexNode = node.get("startChunkIndex")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'startChunkIndex'")

            val startChunkIndex: Int = startChunkIndexNode.asInt()
            val startOffsetInChunkNode = node.get("startOffsetInChunk")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'startOffsetInChunk'")

            val startOffsetInChunk: Int = startOffsetInChunkNode.asInt()
            val uncompressedSizeNode = node.get("uncompressedSize")
                ?: throw IOException("JsonParser: Property missing when parsing ZipEntry: 'uncompressedSize'")

            val uncompressedSize: Long = uncompressedSizeNode.asLong()
            // No relation between the values is checked, so startChunkIndex, numChunks and the
            // sizes are stored exactly as read.
            return ZipEntry(
                compressedSize = compressedSize,
                compressionMethod = compressionMethod,
                entrySize = entrySize,
                numChunks = numChunks,
                path = path,
                startChunkIndex = startChunkIndex,
                startOffsetInChunk = startOffsetInChunk,
                uncompressedSize = uncompressedSize
            )
        }
    }
}
