/*
 * Holds the reader's style settings for a publication and converts them to and from Jackson JSON.
 * serialize writes every field into an object the caller has opened, and each nested type writes
 * its own fields through its own serialize. parse rebuilds an instance from an ObjectNode and uses
 * the same defaults as the constructor when a field is absent. Null handling differs by field.
 * fontSet, palette and textAlignment are written as explicit null and are parsed from either null
 * or absence. pageMargins is left out when null and must be an object when present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.RectMargins
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * `PublicationStyleOptions`
 *
 * @property defaultFontFamily The fallback to use when no font family specified in the publication. Options include `serif`, `sans-serif`, `monospace`, `cursive`, `fantasy`.
 * @property fontSet The font set for the publication.
 * @property fontSizeScaleFactor Scale factor applied to the font size specified in the publication content.
Defaults to 1.0 (no scaling).
 * @property lineHeightScaleFactor Scale factor applied to the line height specified in the publication content.
Defaults to 1.0 (no scaling).
 * @property pageMargins Page margins.
 * @property palette Color palette.
 * @property textAlignment Text alignment options.
 */
data class PublicationStyleOptions public constructor(
    val defaultFontFamily: PublicationStyleOptionsDefaultFontFamily = PublicationStyleOptionsDefaultFontFamily.SERIF,
    val fontSet: PublicationStyleFontSet? = null,
    val fontSizeScaleFactor: Double = 1.0,
    val lineHeightScaleFactor: Double = 1.0,
    val pageMargins: RectMargins? = null,
    val palette: PublicationStylePalette? = null,
    val textAlignment: PublicationStyleTextAlignmentOptions? = null
) {

    /**
     * Like the nested serializers it calls, this writes fields only; the caller supplies the
     * surrounding writeStartObject and writeEndObject.
     */
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultFontFamily")
        defaultFontFamily.serialize(generator)

        if (fontSet == null) {
            generator.writeNullField("fontSet")
        } else {
            generator.writeFieldName("fontSet")
            generator.writeStartObject()
            fontSet.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeFieldName("fontSizeScaleFactor")
        run {
            generator.writeNumber(fontSizeScaleFactor)
        }
        generator.writeFieldName("lineHeightScaleFactor")
        run {
            generator.writeNumber(lineHeightScaleFactor)
        }

        // pageMargins is left out rather than written as null, because parse rejects a JSON null
        // for this field as not being an object.
        if (pageMargins != null) {
            generator.writeFieldName("pageMargins")
            generator.writeStartObject()
            pageMargins.serialize(generator)
            generator.writeEndObject()
        }

        if (palette == null) {
            generator.writeNullField("palette")
        } else {
            generator.writeFieldName("palette")
            generator.writeStartObject()
            palette.serialize(generator)
            generator.writeEndObject()
        }

        if (textAlignment == null) {
            generator.writeNullField("textAlignment")
        } else {
            generator.writeFieldName("textAlignment")
            generator.writeStartObject()
            textAlignment.serialize(generator)
            generator.writeEndObject()
        }

    }

    public companion object {

        @Throws(IOException::class)
        public fun parse(node: ObjectNode): PublicationStyleOptions {
            val jsonNodeDefaultFontFamily = node.get("defaultFontFamily")
            // Only a missing field falls back to SERIF. A present value, including JSON null, goes
            // to the enum parser, which throws for anything outside its five known strings.
            val defaultFontFamily = if (jsonNodeDefaultFontFamily == null) {
                PublicationStyleOptionsDefaultFontFamily.SERIF
            } else {
                PublicationStyleOptionsDefaultFontFamily.parse(jsonNodeDefaultFontFamily)
            }

            val jsonNodeFontSet = node.get("fontSet")
            // Both a missing field and JSON null give null, so the explicit nulls written by
            // serialize parse back to null.
            val fontSet = if (jsonNodeFontSet == null || jsonNodeFontSet.isNull) {
                null
            } else {
                if (jsonNodeFontSet is ObjectNode) {
                    PublicationStyleFontSet.parse(jsonNodeFontSet)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleFontSet. Actual: " + jsonNodeFontSet.toString())
                }
            }
            val jsonNodeFontSizeScaleFactor = node.get("fontSizeScaleFactor")
            // Only a missing field gets 1.0. A present node goes through Jackson's asDouble, so
            // numeric text such as "1.5" gives 1.5, while JSON null or non-numeric text gives 0.0
            // rather than the default.
            val fontSizeScaleFactor = if (jsonNodeFontSizeScaleFactor == null) {
                1.0
            } else {
                jsonNodeFontSizeScaleFactor.asDouble()
            }
            val jsonNodeLineHeightScaleFactor = node.get("lineHeightScaleFactor")
            val lineHeightScaleFactor = if (jsonNodeLineHeightScaleFactor == null) {
                1.0
            } else {
                jsonNodeLineHeightScaleFactor.asDouble()
            }
            val jsonNodePageMargins = node.get("pageMargins")
            val pageMargins = if (jsonNodePageMargins == null) {
                null
            } else {
                // Here only absence gives null; an explicit JSON null is a NullNode, not an
                // ObjectNode, and raises IOException.
                if (jsonNodePageMargins is ObjectNode) {
                    RectMargins.parse(jsonNodePageMargins)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing RectMargins. Actual: " + jsonNodePageMargins.toString())
                }
            }

            val jsonNodePalette = node.get("palette")
            val palette = if (jsonNodePalette == null || jsonNodePalette.isNull) {
                null
            } else {
                if (jsonNodePalette is ObjectNode) {
                    PublicationStylePalette.parse(jsonNodePalette)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStylePalette. Actual: " + jsonNodePalette.toString())
                }
            }
            val jsonNodeTextAlignment = node.get("textAlignment")
            val textAlignment = if (jsonNodeTextAlignment == null || jsonNodeTextAlignment.isNull) {
                null
            } else {
                if (jsonNodeTextAlignment is ObjectNode) {
                    PublicationStyleTextAlignmentOptions.parse(jsonNodeTextAlignment)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationStyleTextAlignmentOptions. Actual: " + jsonNodeTextAlignment.toString())
                }
            }
            // Arguments are positional and must follow the order in which the constructor declares
            // its parameters.
            return PublicationStyleOptions(defaultFontFamily, fontSet, fontSizeScaleFactor, lineHeightScaleFactor, pageMargins, palette, textAlignment)

        }
    }
}
