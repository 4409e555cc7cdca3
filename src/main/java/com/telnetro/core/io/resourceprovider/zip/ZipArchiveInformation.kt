/*
 * Converts a zip archive description between an immutable value and JSON. serialize writes the
 * three properties as fields into an object the caller has already opened, and parse rebuilds the
 * value from an object node. Each list element is wrapped in its own object here, while ByteRange
 * and ZipEntry write or read only the fields inside that object.
 */
package com.telnetro.core.io.resourceprovider.zip

import com.telnetro.core.io.base.ByteRange
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

public data class ZipArchiveInformation(
    public val dataChunkDescriptors: List<ByteRange>,
    public val sha1Signature: String,
    public val zipEntries: List<ZipEntry>
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // Fields are written in a fixed order without starting or ending the enclosing object, so
        // calling this when no object is open makes the generator fail.
        generator.writeFieldName("dataChunkDescriptors")
        generator.writeStartArray()
        for (value in dataChunkDescriptors) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("sha1Signature")
        generator.writeString(sha1Signature)
        generator.writeFieldName("zipEntries")
        generator.writeStartArray()
        for (value in zipEntries) {
            generator.writeStartObject()
            value.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): ZipArchiveInformation {
            // Only an absent key raises this error. A key present with JSON null yields a null
            // node, which the mapping below iterates as empty, giving an empty list.
            val dataChunkDescriptorsNode = node.get("dataChunkDescriptors")
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'dataChunkDescriptors'")

            // Elements keep their array order. The first element that is not an object, such as a
            // bare number, stops parsing and puts its JSON text in the message.
            val dataChunkDescriptors: List<ByteRange> = dataChunkDescriptorsNode.map { arrayItem ->
                if (arrayItem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ByteRange. Actual: $arrayItem")
                }
                ByteRange.parse(arrayItem)
            }
            val sha1SignatureNode = node.get("sha1Signature")
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'sha1Signature'")

            // There is no type check here, because asText turns a number into its digits, so 42
            // becomes "42".
            val sha1Signature: String = sha1SignatureNode.asText()
            val zipEntriesNode = node.get("zipEntries")
                ?: throw IOException("JsonParser: Property missing when parsing ZipArchiveInformation: 'zipEntries'")

            val zipEntries: List<ZipEntry> = zipEntriesNode.map { arrayItem ->
                if (arrayItem !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ZipEntry. Actual: $arrayItem")
                }
                ZipEntry.parse(arrayItem)
            }
            return ZipArchiveInformation(
                dataChunkDescriptors = dataChunkDescriptors,
                sha1Signature = sha1Signature,
                zipEntries = zipEntries
            )
        }
    }
}
