package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.MediaType
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * A font face used by a publication.
 *
 * @property family The font family value.
 * @property mediaType The font MIME type.
 * @property src The font source.
 * @constructor Create a new publication font face.
 */
data class PublicationStyleFontFace(
    val family: String,
    val mediaType: MediaType,
    val src: String
) {
    
    /**
     * Writes fields only into an object the caller has already opened. mediaType is written under
     * its field name by its own serializer.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeStringField("family", family)
        generator.writeFieldName("mediaType")
        mediaType.serialize(generator)
        generator.writeStringField("src", src)
    }

    companion object {
        
        /**
         * All three properties are required; a missing key throws IOException naming that
         * property.
         */
        fun parse(node: ObjectNode): PublicationStyleFontFace {
            // As with the other text fields, a JSON null here is accepted and yields the text
            // "null" rather than an error.
            val propFamily = node.get("family")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'family'")
            val propMediaType = node.get("mediaType")?.let { MediaType.parse(it) }
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'mediaType'")
            val propSrc = node.get("src")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontFace: 'src'")
            return PublicationStyleFontFace(
                family = propFamily,
                mediaType = propMediaType,
                src = propSrc
            )
        }

    }

}
