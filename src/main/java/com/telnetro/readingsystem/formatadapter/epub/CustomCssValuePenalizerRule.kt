/*
 * Models one penalizer rule: a required integer penalty and properties list, plus an optional
 * numeric condition and optional string values, converted both ways with Jackson. serialize omits
 * the two optional fields when they are null, and parse maps missing optional keys back to null,
 * so their nullability round-trips. Nested conditions and property entries use their own serialize
 * and parse.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class CustomCssValuePenalizerRule(
    val numericValueCondition: CustomCssValuePenalizerNumericCondition? = null,
    val penalty: Int,
    val properties: List<CustomCssValuePenalizerRuleProperties>,
    val values: List<String>? = null
) {
    fun serialize(generator: JsonGenerator) {
        if (this.numericValueCondition != null) {
            generator.writeFieldName("numericValueCondition")
            generator.writeStartObject()
            // The condition's serializer writes only fields, so the surrounding object is opened
            // and closed here.
            this.numericValueCondition.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("penalty")
        generator.writeNumber(this.penalty)
        generator.writeFieldName("properties")
        generator.writeStartArray()
        for (entry in this.properties) {
            // No object is opened around each entry here, so the entry's own serialize must write
            // the complete array element.
            entry.serialize(generator)
        }
        generator.writeEndArray()
        if (this.values != null) {
            generator.writeFieldName("values")
            generator.writeStartArray()
            for (entry in this.values) {
                generator.writeString(entry)
            }
            generator.writeEndArray()
        }
    }
    companion object {
        fun parse(node_json: ObjectNode): CustomCssValuePenalizerRule {
            val numericValueCondition_jsonNode: JsonNode? = node_json.get("numericValueCondition")
            val numericValueCondition_property: CustomCssValuePenalizerNumericCondition? = if (numericValueCondition_jsonNode == null) {
                null
            } else {
                // An explicit JSON null is a node, not Kotlin null, so it fails this object check
                // and throws instead of becoming null.
                if (numericValueCondition_jsonNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerNumericCondition. Actual: " + numericValueCondition_jsonNode.toString()); }
                CustomCssValuePenalizerNumericCondition.parse(numericValueCondition_jsonNode)
            }
            val penalty_jsonNode: JsonNode = node_json.get("penalty")
                ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'penalty'")
            // asInt converts instead of rejecting: 3.7 becomes 3, the string "12" becomes 12, and
            // non-numeric text becomes 0.
            val penalty_property: Int = penalty_jsonNode.asInt()
            val properties_jsonNode: JsonNode = node_json.get("properties")
                ?: throw IOException("JsonParser: Property missing when parsing CustomCssValuePenalizerRule: 'properties'")
            // Entries reach CustomCssValuePenalizerRuleProperties.parse as raw nodes without the
            // object check used elsewhere.
            val properties_property: List<CustomCssValuePenalizerRuleProperties> = properties_jsonNode.map { entry -> CustomCssValuePenalizerRuleProperties.parse(entry) }
            val values_jsonNode: JsonNode? = node_json.get("values")
            val values_property: List<String>? = if (values_jsonNode == null) {
                null
            } else {
                // Non-text entries are converted, so the number 5 becomes "5". An explicit JSON
                // null for values yields an empty list, not null.
                values_jsonNode.map { entry -> entry.asText() }
            }
            return CustomCssValuePenalizerRule(numericValueCondition = numericValueCondition_property, penalty = penalty_property, properties = properties_property, values = values_property)
        }
    }
}
