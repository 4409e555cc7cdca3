/*
 * Holds the options for fetching navigation item references and converts them to and from JSON
 * with Jackson. serialize writes only the fields into an object the caller has already opened, and
 * parse reads the same field names back from an ObjectNode, using defaults for absent fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

data class FetchNavigationItemReferencesOptions (
    val collectionTypes: List<NavigationCollectionType>? = null,
    val greedy: Boolean = false
) {
    fun serialize(generator: JsonGenerator) {
        val _localCollectionTypes = this.collectionTypes
        // A null list is left out entirely, so parse restores it as null; an empty list is written
        // as [] and comes back as an empty list.
        if (_localCollectionTypes != null) {
            generator.writeFieldName("collectionTypes")
            generator.writeStartArray()

            for (_element in _localCollectionTypes) {
                _element.serialize(generator)
            }

            generator.writeEndArray()
        }

        generator.writeFieldName("greedy")
        generator.writeBoolean(this.greedy)
    }

    companion object {
        fun parse(jsonNode: ObjectNode): FetchNavigationItemReferencesOptions {
            val _collectionTypes = run {
                val _collectionTypesNode: JsonNode? = jsonNode.get("collectionTypes")
                if (_collectionTypesNode == null) {
                    null
                } else {
                    // An explicit JSON null arrives as a null node rather than Kotlin null, and
                    // iterating it yields nothing, so it parses to an empty list.
                    _collectionTypesNode.map { _element ->
                        NavigationCollectionType.parse(_element)
                    }
                }
            }

            val _greedy = run {
                val _greedyNode = jsonNode.get("greedy")

                if (_greedyNode == null) {
                    false
                } else {
                    _greedyNode.asBoolean()
                }
            }

            return FetchNavigationItemReferencesOptions (
                collectionTypes = _collectionTypes,
                greedy = _greedy
            )
        }
    }
}
