/*
 * Converts a font set (defaults, font faces and selectors) between its in-memory form and Jackson
 * JSON. serialize streams the three fields into an object the caller has already opened. It opens
 * the braces for each nested value before handing it to that type's own serialize. The companion's
 * parse rebuilds the set from an ObjectNode tree, delegating to each nested type's parse and
 * raising IOException when input is missing or has the wrong type.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * `PublicationStyleFontSet`
 *
 * @property defaults Default values for the font sets.
 * @property fontFaces Font face definitions.
 * @property selectors Selectors for the font sets.
 */
data class PublicationStyleFontSet public constructor(
    val defaults: PublicationStyleFontDefaults,
    val fontFaces: List<PublicationStyleFontFace>,
    val selectors: List<PublicationStyleFontSelector> = listOf()
) {

    /**
     * Writes only the fields and not the enclosing braces, so the caller must call
     * writeStartObject before this and writeEndObject after it. The nested serialize calls also
     * write only fields, which is why each one is wrapped in start/end here.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaults")
        run {
            generator.writeStartObject()
            defaults.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("fontFaces")
        run {
            generator.writeStartArray()
            for (value in fontFaces) {
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
        // selectors is always written, as [] when the list is empty, so the output never leaves it
        // out even though parse treats it as optional.
        generator.writeFieldName("selectors")
        run {
            generator.writeStartArray()
            for (value in selectors) {
                generator.writeStartObject()
                value.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }
    }

    public companion object {

        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PublicationStyleFontSet {
            val jsonNodeDefaults = node.get("defaults")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'defaults'")
            val defaults: PublicationStyleFontDefaults
            if (jsonNodeDefaults is ObjectNode) {
                defaults = PublicationStyleFontDefaults.parse(jsonNodeDefaults)
            } else {
                throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontDefaults. Actual: " + jsonNodeDefaults.toString())
            }

            val jsonNodeFontFaces = node.get("fontFaces")
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontSet: 'fontFaces'")
            // Every element must be an object; the first one that is not aborts the whole parse
            // with IOException, so ["serif", {...}] fails on "serif".
            val fontFaces = jsonNodeFontFaces.map { value ->
                if (value is ObjectNode) {
                    PublicationStyleFontFace.parse(value)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontFace. Actual: " + value.toString())
                }
            }
            // Unlike the two fields above, selectors is optional: a missing field gives an empty
            // list, matching the constructor default.
            val jsonNodeSelectors = node.get("selectors")
            val selectors = if (jsonNodeSelectors == null) {
                listOf()
            } else {
                jsonNodeSelectors.map { value ->
                    if (value is ObjectNode) {
                        PublicationStyleFontSelector.parse(value)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSelector. Actual: " + value.toString())
                    }
                }
            }
            return PublicationStyleFontSet(defaults, fontFaces, selectors)

        }
    }
}
