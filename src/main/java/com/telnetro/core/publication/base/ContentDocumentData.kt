/*
 * Holds the facts of one spine item, such as its layout, media type, spread placement and flags,
 * and moves them between a Jackson object tree and streamed JSON. parse reads each of the eight
 * keys and hands the three enum-typed ones to their own parse methods. serialize writes the keys
 * back in alphabetical order, and each enum writes its string value. The two methods must use the
 * same key names, or data written by serialize will not parse again.
 */
package com.telnetro.core.publication.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ContentDocumentData(
    val hasRemoteResources: Boolean,
    val inLinearContent: Boolean,
    val indexInSpine: Int,
    val layout: ContentDocumentLayout,
    val mediaType: String,
    val pageSpreadSlot: PageSpreadSlot,
    val scripted: Boolean,
    val syntheticSpreadBehavior: SyntheticSpreadBehavior
) {
    companion object {
        /**
         * Only an absent key throws IOException naming it. A key present with a JSON null returns
         * a NullNode, not null, so the booleans read as false, indexInSpine reads as 0 and
         * mediaType reads as the text "null". The enum parsers reject that null.
         */
        fun parse(node: ObjectNode): ContentDocumentData {
            return ContentDocumentData(
                hasRemoteResources = (
                    node.get("hasRemoteResources")?.asBoolean() ?: throw IOException(
                        "JsonParser: Property missing when parsing ContentDocumentData: 'hasRemoteResources'"
                    )
                ),
                inLinearContent = (
                    node.get("inLinearContent")?.asBoolean() ?: throw IOException(
                        "JsonParser: Property missing when parsing ContentDocumentData: 'inLinearContent'"
                    )
                ),
                indexInSpine = (
                    node.get("indexInSpine")?.asInt() ?: throw IOException(
                        "JsonParser: Property missing when parsing ContentDocumentData: 'indexInSpine'"
                    )
                ),
                layout = (
                    node.get("layout")?.let {
                        // A value that matches no ContentDocumentLayout entry throws inside that
                        // parser, not in the missing-key branch below.
                        ContentDocumentLayout.parse(it)
                    } ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'layout'")
                ),
                mediaType = (
                    node.get("mediaType")?.asText() ?: throw IOException(
                        "JsonParser: Property missing when parsing ContentDocumentData: 'mediaType'"
                    )
                ),
                pageSpreadSlot = (
                    node.get("pageSpreadSlot")?.let {
                        PageSpreadSlot.parse(it)
                    } ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'pageSpreadSlot'")
                ),
                scripted = (
                    node.get("scripted")?.asBoolean() ?: throw IOException(
                        "JsonParser: Property missing when parsing ContentDocumentData: 'scripted'"
                    )
                ),
                syntheticSpreadBehavior = (
                    node.get("syntheticSpreadBehavior")?.let {
                        SyntheticSpreadBehavior.parse(it)
                    } ?: throw IOException("JsonParser: Property missing when parsing ContentDocumentData: 'syntheticSpreadBehavior'")
                )
            )
        }
    }
    /**
     * Emits only name/value pairs, so it must run between the caller's writeStartObject and
     * writeEndObject. Each writeFieldName must be followed by exactly one value write, which is
     * why each enum serializer writes a single string.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("hasRemoteResources")
        generator.writeBoolean(this.hasRemoteResources)
        generator.writeFieldName("inLinearContent")
        generator.writeBoolean(this.inLinearContent)
        generator.writeFieldName("indexInSpine")
        generator.writeNumber(this.indexInSpine)
        generator.writeFieldName("layout")
        this.layout.let { it.serialize(generator) }
        generator.writeFieldName("mediaType")
        generator.writeString(this.mediaType)
        generator.writeFieldName("pageSpreadSlot")
        this.pageSpreadSlot.let { it.serialize(generator) }
        generator.writeFieldName("scripted")
        generator.writeBoolean(this.scripted)
        generator.writeFieldName("syntheticSpreadBehavior")
        this.syntheticSpreadBehavior.let { it.serialize(generator) }
    }
}
