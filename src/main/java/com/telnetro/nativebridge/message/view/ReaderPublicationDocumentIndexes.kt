/*
 * Holds a publicationId and readerDocumentIndex pair and maps it to and from JSON fields of the
 * same names. Unlike the message classes, it has no type tag and no parent serializer.
 */
package com.telnetro.nativebridge.message.view

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationDocumentIndexes(
    val publicationId: Int,
    val readerDocumentIndex: Int,
) {
    companion object {
        /**
         * Both keys are required and a missing one throws IOException, but a present non-numeric
         * value becomes 0 through asInt.
         */
        fun parse(node: ObjectNode): ReaderPublicationDocumentIndexes {
            val publicationIdNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'publicationId'")
            val publicationId = publicationIdNode.asInt()

            val readerDocumentIndexNode = node.get("readerDocumentIndex") ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationDocumentIndexes: 'readerDocumentIndex'")
            val readerDocumentIndex = readerDocumentIndexNode.asInt()

            return ReaderPublicationDocumentIndexes(
                publicationId,
                readerDocumentIndex
            )
        }
    }

    /**
     * Writes fields only, with no braces, so the caller has to open and close the enclosing object
     * around this call.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("publicationId")
        generator.writeNumber(publicationId)

        generator.writeFieldName("readerDocumentIndex")
        generator.writeNumber(readerDocumentIndex)
    }
}
