/*
 * Holds the navigation collections of a publication and moves them to and from JSON under one
 * required key, navigationCollections. parse checks that each array entry is an object before
 * handing it to ReaderPublicationNavigationCollectionData.parse. serialize wraps each collection
 * in object braces, so its output passes that check when read back.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationData(
    val navigationCollections: List<ReaderPublicationNavigationCollectionData>
) {
    companion object {
        /**
         * A missing key throws IOException; an empty array gives a publication with no navigation
         * collections.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationData {
            // navigationCollections
            val navigationCollectionsNode = node.get("navigationCollections")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationData: 'navigationCollections'")
            val navigationCollections = mutableListOf<ReaderPublicationNavigationCollectionData>()
            for (item in navigationCollectionsNode) {
                if (item !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationCollectionData. Actual: $item")
                }
                val obj = ReaderPublicationNavigationCollectionData.parse(item)
                navigationCollections.add(obj)
            }
            return ReaderPublicationNavigationData(
                navigationCollections = navigationCollections
            )
        }
    }

    /**
     * Writes only the field and its array, so the caller must already have started the enclosing
     * object and must close it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("navigationCollections")
        generator.writeStartArray()
        for (item in this.navigationCollections) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
}
