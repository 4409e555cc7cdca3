/*
 * Converts one navigation collection between JSON and its data form: a list of navigation items,
 * an integer index, an optional title and a collection type. parse requires all four keys and
 * delegates the items and the type to their own parse methods. serialize writes the same keys,
 * wrapping each child in an object, and expects the caller to have opened the enclosing object.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderPublicationNavigationCollectionData(
    val children: List<ReaderPublicationNavigationItemData>,
    val index: Int,
    val title: String?,
    val type: NavigationCollectionType
) {
    companion object {
        /**
         * The title key must exist even when the collection has no title; its value may then be
         * JSON null.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationCollectionData {
            // children
            val childrenNode = node.get("children")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'children'")
            val children = mutableListOf<ReaderPublicationNavigationItemData>()
            for (item in childrenNode) {
                if (item !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $item")
                }
                val obj = ReaderPublicationNavigationItemData.parse(item)
                children.add(obj)
            }
            // index
            val indexNode = node.get("index")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'index'")
            // asInt converts loosely: a numeric string such as "7" gives 7, a decimal such as 2.9
            // gives 2, and non-numeric text gives 0 rather than an error.
            val index = indexNode.asInt()
            // title
            val titleNode = node.get("title")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'title'")
            // Only an explicit JSON null maps to null; any other value is read as text.
            val title = if (titleNode.isNull) null else titleNode.asText()
            // type
            val typeNode = node.get("type")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationCollectionData: 'type'")
            val type = NavigationCollectionType.parse(typeNode)
            return ReaderPublicationNavigationCollectionData(
                children = children,
                index = index,
                title = title,
                type = type
            )
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        for (item in this.children) {
            generator.writeStartObject()
            item.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("index")
        generator.writeNumber(this.index)
        // A null title is written as an explicit null field rather than left out, because parse
        // rejects the object when the title key is absent.
        if (this.title != null) {
            generator.writeFieldName("title")
            generator.writeString(this.title)
        } else {
            generator.writeNullField("title")
        }
        generator.writeFieldName("type")
        // The type writes its own value after this field name; the name has to come first, or the
        // generator rejects a bare value inside an object.
        this.type.serialize(generator)
    }
}
