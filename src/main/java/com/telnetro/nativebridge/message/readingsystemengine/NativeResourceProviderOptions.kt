/*
 * Converts a value made of a nullable list of ResourceMetadata and a signature string to and from
 * JSON through Jackson. serialize streams both fields into an object the caller has already
 * opened, wrapping each list item in its own object. The companion parse rebuilds the value from
 * an ObjectNode and throws IOException when a key is absent or a list item is not an object.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import com.telnetro.core.io.base.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class NativeResourceProviderOptions(
    public val resourceMetadataList: List<ResourceMetadata>?,
    public val signature: String
) {


    /**
     * Writes fields only, never the enclosing braces, so the caller must call writeStartObject
     * before it and writeEndObject after it, as is done here for each ResourceMetadata item.
     */
    public fun serialize(generator: JsonGenerator) {
        val resourceMetadataListValue = resourceMetadataList
        if (resourceMetadataListValue != null) {
            generator.writeFieldName("resourceMetadataList")
            generator.writeStartArray()
            for (resourceMetadataListItem in resourceMetadataListValue) {
                generator.writeStartObject()
                resourceMetadataListItem.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            // A null list is still written as an explicit null so that parse, which demands the
            // key, can read it back.
            generator.writeNullField("resourceMetadataList")
        }

        generator.writeFieldName("signature")
        generator.writeString(signature)

    }

    companion object {
        public fun parse(node: ObjectNode): NativeResourceProviderOptions {

            val resourceMetadataListNullable = node.get("resourceMetadataList")
            val resourceMetadataList = run {
                // The key must exist even when the list is null: an explicit JSON null yields a
                // null list, while an absent key throws IOException.
                if (resourceMetadataListNullable == null) {
                    throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'resourceMetadataList'")
                }

                if (resourceMetadataListNullable.isNull()) {
                    return@run null
                } else {
                    // Iterates the array's elements, and one non-object element aborts the whole
                    // parse.
                    return@run resourceMetadataListNullable.map {
                        if (it !is ObjectNode) {
                             throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: ${it.toString()}")
                        }
                        ResourceMetadata.parse(it)
                    }
                }
            }

            val signatureNullable = node.get("signature")
            val signature = if (signatureNullable != null) {
                signatureNullable.asText()
            } else {
                throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'signature'")
            }

            return NativeResourceProviderOptions(
                resourceMetadataList = resourceMetadataList,
                signature = signature
            )
        }
    }

}
