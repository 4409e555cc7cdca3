/*
 * Holds three lists of navigation item references, grouped as after, before and in range, and
 * moves them to and from JSON. serialize writes the three arrays as fields of an object the caller
 * has opened, and parse requires all three, building each entry through
 * ReaderPublicationNavigationItemReferenceData.parse. A missing field or a non-object entry aborts
 * parsing with an IOException, so parse never returns a partly filled result.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class FetchNavigationItemReferencesResultData (
    val itemsAfter: List<ReaderPublicationNavigationItemReferenceData>,
    val itemsBefore: List<ReaderPublicationNavigationItemReferenceData>,
    val itemsInRange: List<ReaderPublicationNavigationItemReferenceData>
) {
    /**
     * Arrays are written in the order itemsAfter, itemsBefore, itemsInRange; parse looks fields up
     * by name, so it does not depend on this order.
     */
    fun serialize(generator: JsonGenerator) {
        val _localItemsAfter = this.itemsAfter
        generator.writeFieldName("itemsAfter")
        generator.writeStartArray()

        for (_element in _localItemsAfter) {
            // Each element's serialize sits between these start and end calls, so it adds only
            // fields and this loop supplies the braces around them; without these calls the array
            // would hold bare fields.
            generator.writeStartObject()
            _element.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()

        val _localItemsBefore = this.itemsBefore
        generator.writeFieldName("itemsBefore")
        generator.writeStartArray()

        for (_element in _localItemsBefore) {
            generator.writeStartObject()
            _element.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()

        val _localItemsInRange = this.itemsInRange
        generator.writeFieldName("itemsInRange")
        generator.writeStartArray()

        for (_element in _localItemsInRange) {
            generator.writeStartObject()
            _element.serialize(generator)
            generator.writeEndObject()
        }

        generator.writeEndArray()
    }

    companion object {
        fun parse(jsonNode: ObjectNode): FetchNavigationItemReferencesResultData {
            val _itemsAfter = run {
                val _itemsAfterNode: JsonNode? = jsonNode.get("itemsAfter")
                // The lists have no default, so an absent field is an error. An empty array parses
                // to an empty list, and an explicit JSON null, being a null node, also yields an
                // empty list.
                if (_itemsAfterNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsAfter'")
                }

                _itemsAfterNode.map { _element ->
                    if (_element !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: ${_element}")
                    }

                    ReaderPublicationNavigationItemReferenceData.parse(_element as ObjectNode)
                }
            }

            val _itemsBefore = run {
                val _itemsBeforeNode: JsonNode? = jsonNode.get("itemsBefore")
                if (_itemsBeforeNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsBefore'")
                }

                _itemsBeforeNode.map { _element ->
                    if (_element !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: ${_element}")
                    }

                    ReaderPublicationNavigationItemReferenceData.parse(_element as ObjectNode)
                }
            }

            val _itemsInRange = run {
                val _itemsInRangeNode: JsonNode? = jsonNode.get("itemsInRange")
                if (_itemsInRangeNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchNavigationItemReferencesResultData: 'itemsInRange'")
                }

                _itemsInRangeNode.map { _element ->
                    if (_element !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemReferenceData. Actual: ${_element}")
                    }

                    ReaderPublicationNavigationItemReferenceData.parse(_element as ObjectNode)
                }
            }

            return FetchNavigationItemReferencesResultData (
                itemsAfter = _itemsAfter,
                itemsBefore = _itemsBefore,
                itemsInRange = _itemsInRange
            )
        }
    }
}
