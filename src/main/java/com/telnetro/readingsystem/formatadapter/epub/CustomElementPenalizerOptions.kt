/*
 * Groups element penalizer rules into fragmentation, orphans and widows lists and moves them
 * between this class and Jackson JSON trees. Both directions walk the keys in the same fixed
 * order. Each list element goes to CustomElementPenalizerRule, which writes and reads only the
 * fields inside an object, and the braces around each rule are handled here. Missing keys parse to
 * empty lists, matching the constructor defaults.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomElementPenalizerOptions(
    val fragmentation: List<CustomElementPenalizerRule> = listOf(),
    val orphans: List<CustomElementPenalizerRule> = listOf(),
    val widows: List<CustomElementPenalizerRule> = listOf()
) {
    /**
     * Must run inside an object the caller has already started, since it writes field names
     * directly. Empty lists still produce an empty array, so the output always carries all three
     * keys.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        for (element in this.fragmentation) {
            // The rule's serializer writes only its fields, so this brace pair makes each rule a
            // separate array element.
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("orphans")
        generator.writeStartArray()
        for (element in this.orphans) {
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("widows")
        generator.writeStartArray()
        for (element in this.widows) {
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
    companion object {
        fun parse(node_json: ObjectNode): CustomElementPenalizerOptions {
            // An absent key gives null here and so an empty list. A key holding a scalar or JSON
            // null also gives an empty list, because map sees no elements in a non-container node.
            val fragmentation_jsonNode: JsonNode? = node_json.get("fragmentation")
            val fragmentation_property: List<CustomElementPenalizerRule> = if (fragmentation_jsonNode == null) {
                listOf()
            } else {
                // If the key holds an object instead of an array, map walks that object's field
                // values, so each value must itself be an object.
                fragmentation_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: " + entry.toString()); }
                    // Reached only for object entries. The first non-object entry throws an
                    // IOException and discards everything parsed so far.
                    return@map CustomElementPenalizerRule.parse(entry)
                }
            }
            val orphans_jsonNode: JsonNode? = node_json.get("orphans")
            val orphans_property: List<CustomElementPenalizerRule> = if (orphans_jsonNode == null) {
                listOf()
            } else {
                orphans_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: " + entry.toString()); }
                    return@map CustomElementPenalizerRule.parse(entry)
                }
            }
            val widows_jsonNode: JsonNode? = node_json.get("widows")
            val widows_property: List<CustomElementPenalizerRule> = if (widows_jsonNode == null) {
                listOf()
            } else {
                widows_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerRule. Actual: " + entry.toString()); }
                    return@map CustomElementPenalizerRule.parse(entry)
                }
            }
            return CustomElementPenalizerOptions(fragmentation = fragmentation_property, orphans = orphans_property, widows = widows_property)
        }
    }
}
