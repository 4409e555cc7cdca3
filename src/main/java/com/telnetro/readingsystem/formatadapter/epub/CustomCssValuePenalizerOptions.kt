/*
 * Holds three lists of CSS value penalizer rules, grouped under fragmentation, orphans and widows,
 * and converts them to and from Jackson JSON. serialize writes the three keys into an object the
 * caller has opened and hands each rule's fields to CustomCssValuePenalizerRule.serialize. parse
 * reads the same keys back through CustomCssValuePenalizerRule.parse. Every list defaults to
 * empty, so a missing key and an empty array give equal options.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerOptions(
    val fragmentation: List<CustomCssValuePenalizerRule> = listOf(),
    val orphans: List<CustomCssValuePenalizerRule> = listOf(),
    val widows: List<CustomCssValuePenalizerRule> = listOf()
) {
    /**
     * Emits field names with no enclosing braces, so it must run between the caller's
     * writeStartObject and writeEndObject. All three arrays are always written, so default options
     * produce three empty arrays.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fragmentation")
        generator.writeStartArray()
        for (element in this.fragmentation) {
            // The rule writes only its own fields, so each element's object boundaries are opened
            // and closed here.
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
        fun parse(node_json: ObjectNode): CustomCssValuePenalizerOptions {
            // get returns null only for an absent key. An explicit JSON null, or any scalar, is a
            // node with no elements, so map over it also yields an empty list.
            val fragmentation_jsonNode: JsonNode? = node_json.get("fragmentation")
            val fragmentation_property: List<CustomCssValuePenalizerRule> = if (fragmentation_jsonNode == null) {
                listOf()
            } else {
                // Any non-object element, such as a number inside the array, aborts the whole
                // parse with an IOException, and no partial options are returned.
                fragmentation_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: " + entry.toString()); }
                    return@map CustomCssValuePenalizerRule.parse(entry)
                }
            }
            val orphans_jsonNode: JsonNode? = node_json.get("orphans")
            val orphans_property: List<CustomCssValuePenalizerRule> = if (orphans_jsonNode == null) {
                listOf()
            } else {
                orphans_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: " + entry.toString()); }
                    return@map CustomCssValuePenalizerRule.parse(entry)
                }
            }
            val widows_jsonNode: JsonNode? = node_json.get("widows")
            val widows_property: List<CustomCssValuePenalizerRule> = if (widows_jsonNode == null) {
                listOf()
            } else {
                widows_jsonNode.map { entry ->
                    if (entry !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerRule. Actual: " + entry.toString()); }
                    return@map CustomCssValuePenalizerRule.parse(entry)
                }
            }
            return CustomCssValuePenalizerOptions(fragmentation = fragmentation_property, orphans = orphans_property, widows = widows_property)
        }
    }
}
