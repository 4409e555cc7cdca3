/*
 * Converts a reference to a navigation item between a Jackson ObjectNode and an immutable data
 * object. parse requires all five keys, reads the three integers and the string with Jackson's
 * lenient conversions, and hands the collectionType node to NavigationCollectionType.parse.
 * serialize emits the same five keys, in the same order, as fields of an object the caller has
 * opened; no member is nullable, so no null fields are written.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Holds a navigation item id together with a collection type and index, a spine index and a URL
 * string, all of them non-null.
 */
data class ReaderPublicationNavigationItemReferenceData(
    val collectionIndex: Int,
    val collectionType: NavigationCollectionType,
    val navigationItemId: Int,
    val readerDocumentIndexInSpine: Int,
    val readerPublicationDefaultLocatorUrl: String
) {
    companion object {
        /**
         * A missing key throws IOException, but a present value of the wrong type does not, since
         * asInt falls back to 0; for example "collectionIndex": "x" yields 0.
         */
        @Throws(Throwable::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemReferenceData {
            var collectionIndex: Int
            var collectionIndexNode = node.get("collectionIndex")
            if (collectionIndexNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionIndex'")
            }
            else {
                collectionIndex = collectionIndexNode.asInt()
            }

            var collectionType: NavigationCollectionType
            var collectionTypeNode = node.get("collectionType")
            if (collectionTypeNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'collectionType'")
            }
            else {
                // The raw node, not its text, is passed on, so how collectionType values are
                // recognized and what an unknown one does is decided by
                // NavigationCollectionType.parse.
                collectionType = NavigationCollectionType.parse(collectionTypeNode)
            }

            var navigationItemId: Int
            var navigationItemIdNode = node.get("navigationItemId")
            if (navigationItemIdNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'navigationItemId'")
            }
            else {
                navigationItemId = navigationItemIdNode.asInt()
            }

            var readerDocumentIndexInSpine: Int
            var readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerDocumentIndexInSpine'")
            }
            else {
                readerDocumentIndexInSpine = readerDocumentIndexInSpineNode.asInt()
            }

            var readerPublicationDefaultLocatorUrl: String
            var readerPublicationDefaultLocatorUrlNode = node.get("readerPublicationDefaultLocatorUrl")
            if (readerPublicationDefaultLocatorUrlNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemReferenceData: 'readerPublicationDefaultLocatorUrl'")
            }
            else {
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrlNode.asText()
            }

            return ReaderPublicationNavigationItemReferenceData(
                collectionIndex = collectionIndex,
                collectionType = collectionType,
                navigationItemId = navigationItemId,
                readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                readerPublicationDefaultLocatorUrl = readerPublicationDefaultLocatorUrl
            )
        }
    }

    /**
     * The caller must write the start and end of the enclosing object around this call.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("collectionIndex")
        generator.writeNumber(this.collectionIndex)
        generator.writeFieldName("collectionType")
        // Only the field name is written here, so collectionType.serialize has to supply the value
        // for it before the next field name is written.
        this.collectionType.serialize(generator)
        generator.writeFieldName("navigationItemId")
        generator.writeNumber(this.navigationItemId)
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        generator.writeFieldName("readerPublicationDefaultLocatorUrl")
        generator.writeString(this.readerPublicationDefaultLocatorUrl)
    }
}
