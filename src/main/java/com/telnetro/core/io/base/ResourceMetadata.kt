/*
 * Describes one resource by base URL, path, optional media type and optional byte size, and
 * converts it to and from a JSON object. serialize writes the four fields into an object the
 * caller has opened and closes, writing explicit nulls for the optional ones, and parse reads them
 * back by name, so every key must be present even when its value is null.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ResourceMetadata(
    val baseUrl: String,
    val mediaType: String?,
    val path: String,
    val size: Long?
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("baseUrl")
        generator.writeString(this.baseUrl)

        if (this.mediaType != null) {
            generator.writeFieldName("mediaType")
            generator.writeString(this.mediaType)
        } else {
            generator.writeNullField("mediaType")
        }

        generator.writeFieldName("path")
        generator.writeString(this.path)

        if (this.size != null) {
            generator.writeFieldName("size")
            generator.writeNumber(this.size)
        } else {
            generator.writeNullField("size")
        }
    }

    companion object {
        fun parse(node: ObjectNode): ResourceMetadata {

            val node0 = node.get("baseUrl") ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'baseUrl'")
            val baseUrl = node0.asText()

            val node1 = node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'mediaType'")
            // Read as plain text, not through MediaType.parse, so strings outside that enum are
            // accepted.
            val mediaType = if (!node1.isNull) {
                node1.asText()
            } else {
                null
            }

            val node2 = node.get("path") ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'path'")
            val path = node2.asText()

            val node3 = node.get("size") ?: throw IOException("JsonParser: Property missing when parsing ResourceMetadata: 'size'")
            val size = if (!node3.isNull) {
                // asLong also converts numeric text, so "1024" reads as 1024.
                node3.asLong()
            } else {
                null
            }


            return ResourceMetadata(
                baseUrl = baseUrl,
                mediaType = mediaType,
                path = path,
                size = size
            )
        }
    }
}
