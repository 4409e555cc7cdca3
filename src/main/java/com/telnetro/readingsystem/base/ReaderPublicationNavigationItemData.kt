/*
 * Converts a navigation tree node between a Jackson ObjectNode and an immutable data object, in
 * both directions. parse reads six required keys, recursing into each element of children and
 * handing a non-null locator to SimpleLocatorData.parse, so one call builds a whole subtree.
 * serialize writes the same six keys back as fields of an object the caller has already opened,
 * and wraps each child and the locator in their own start and end object calls. Because serialize
 * writes a null locator or parentId as an explicit JSON null, its output carries every key that
 * parse demands.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * One navigation entry with its nested entries in children; locator and parentId are the only
 * members that may be null, and both become JSON null rather than being left out.
 */
data class ReaderPublicationNavigationItemData(
    val children: List<ReaderPublicationNavigationItemData>,
    val id: Int,
    val isLocatorInPublication: Boolean,
    val locator: SimpleLocatorData?,
    val parentId: Int?,
    val textContent: String
) {
    companion object {
        /**
         * Every key must be present, even for the nullable members: a missing key throws
         * IOException, while an explicit JSON null is accepted only for locator and parentId.
         * Scalars are read with Jackson's lenient as* conversions, so a wrongly typed id or flag
         * does not throw here.
         */
        @Throws(Throwable::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemData {
            var children: List<ReaderPublicationNavigationItemData>
            var childrenNode = node.get("children")
            if (childrenNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'children'")
            }
            else {
                // Each element is parsed by a recursive call, so JSON nesting depth sets call
                // depth; an empty array gives an empty list, and any non-object element aborts the
                // whole parse.
                children = childrenNode.map { elementNode ->
                    if (!(elementNode is ObjectNode)) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: ${elementNode.toString()}")
                    }
                    else {
                        ReaderPublicationNavigationItemData.parse(elementNode)
                    }
                }
            }

            var id: Int
            var idNode = node.get("id")
            if (idNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'id'")
            }
            else {
                id = idNode.asInt()
            }

            var isLocatorInPublication: Boolean
            var isLocatorInPublicationNode = node.get("isLocatorInPublication")
            if (isLocatorInPublicationNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'isLocatorInPublication'")
            }
            else {
                isLocatorInPublication = isLocatorInPublicationNode.asBoolean()
            }

            var locator: SimpleLocatorData?
            var locatorNode = node.get("locator")
            if (locatorNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'locator'")
            }
            else {
                // Example: "locator": null gives locator = null, whereas "locator": 5 reaches the
                // object check below and throws.
                if (locatorNode.isNull) {
                    locator = null
                }
                else {
                    if (!(locatorNode is ObjectNode)) {
                        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode.toString()}")
                    }
                    else {
                        locator = SimpleLocatorData.parse(locatorNode)
                    }
                }
            }

            var parentId: Int?
            var parentIdNode = node.get("parentId")
            if (parentIdNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'parentId'")
            }
            else {
                if (parentIdNode.isNull) {
                    parentId = null
                }
                else {
                    parentId = parentIdNode.asInt()
                }
            }

            var textContent: String
            var textContentNode = node.get("textContent")
            if (textContentNode === null) {
                throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'textContent'")
            }
            else {
                textContent = textContentNode.asText()
            }

            return ReaderPublicationNavigationItemData(
                children = children,
                id = id,
                isLocatorInPublication = isLocatorInPublication,
                locator = locator,
                parentId = parentId,
                textContent = textContent
            )
        }
    }

    /**
     * Writes only field names and values, so the caller must open the enclosing object before
     * calling and close it afterwards, as this method does around each child and around the
     * locator.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        for (item_1 in this.children) {
            generator.writeStartObject()
            item_1.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("isLocatorInPublication")
        generator.writeBoolean(this.isLocatorInPublication)
        if (this.locator !== null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            this.locator.serialize(generator)
            generator.writeEndObject()
        } else {
            // Written as an explicit null rather than skipped, because parse rejects an object
            // whose locator key is absent.
            generator.writeNullField("locator")
        }
        if (this.parentId !== null) {
            generator.writeFieldName("parentId")
            generator.writeNumber(this.parentId)
        } else {
            generator.writeNullField("parentId")
        }
        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)
    }
}
