/*
 * Holds an algorithm name, a cipher reference URL and an optional Base64 cipher value, and
 * converts them to and from a JSON object. serialize writes the three fields into an object the
 * caller has already opened and must close, and parse reads them back from an ObjectNode by the
 * same field names.
 */
package com.telnetro.core.drm

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class XmlEncryptionEntry(
    val algorithmName: String,
    val cipherRefUrl: String,
    val cipherValueBase64: String?
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("algorithmName")
        generator.writeString(this.algorithmName)

        generator.writeFieldName("cipherRefUrl")
        generator.writeString(this.cipherRefUrl)

        // A null value is written as an explicit JSON null rather than omitted, because parse
        // throws when the key is absent.
        if (this.cipherValueBase64 != null) {
            generator.writeFieldName("cipherValueBase64")
            generator.writeString(this.cipherValueBase64)
        } else {
            generator.writeNullField("cipherValueBase64")
        }
    }

    companion object {
        fun parse(node: ObjectNode): XmlEncryptionEntry {

            // Keys are looked up by name, so their order in the input does not matter.
            val node0 = node.get("algorithmName") ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: 'algorithmName'")
            val algorithmName = node0.asText()

            val node1 = node.get("cipherRefUrl") ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: 'cipherRefUrl'")
            val cipherRefUrl = node1.asText()

            val node2 = node.get("cipherValueBase64") ?: throw IOException("JsonParser: Property missing when parsing XmlEncryptionEntry: 'cipherValueBase64'")
            val cipherValueBase64 = if (!node2.isNull) {
                node2.asText()
            } else {
                null
            }


            return XmlEncryptionEntry(
                algorithmName = algorithmName,
                cipherRefUrl = cipherRefUrl,
                cipherValueBase64 = cipherValueBase64
            )
        }
    }
}
