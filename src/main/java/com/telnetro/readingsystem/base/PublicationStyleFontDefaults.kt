package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Font family fallbacks for the different kind of font groups.
 *
 * @property cursive The cursive font family value.
 * @property fallback The fallback font family value.
 * @property fantasy The fantasy font family value.
 * @property monospace The monospace font family value.
 * @property sansSerif The sans-serif font family value.
 * @property serif The serif font family value.
 * @constructor Create a new font family fallbacks object.
 */
data class PublicationStyleFontDefaults(
    val cursive: String? = null,
    val fallback: String,
    val fantasy: String? = null,
    val monospace: String? = null,
    val sansSerif: String? = null,
    val serif: String? = null
) {

    /**
     * Writes fields only, with no start or end object, so the caller must have opened the
     * enclosing JSON object. Every optional family is written, as an explicit null when absent, so
     * the output always has all six keys.
     */
    fun serialize(generator: JsonGenerator) {
        if (cursive != null) {
            generator.writeStringField("cursive", cursive)
        } else {
            generator.writeNullField("cursive")
        }
        generator.writeStringField("fallback", fallback)
        if (fantasy != null) {
            generator.writeStringField("fantasy", fantasy)
        } else {
            generator.writeNullField("fantasy")
        }
        if (monospace != null) {
            generator.writeStringField("monospace", monospace)
        } else {
            generator.writeNullField("monospace")
        }
        if (sansSerif != null) {
            generator.writeStringField("sansSerif", sansSerif)
        } else {
            generator.writeNullField("sansSerif")
        }
        if (serif != null) {
            generator.writeStringField("serif", serif)
        } else {
            generator.writeNullField("serif")
        }
    }
    
    companion object {
        
        /**
         * fallback is the only required property; a missing key throws IOException. The optional
         * families treat a missing key and a JSON null alike, both giving null.
         */
        fun parse(node: ObjectNode): PublicationStyleFontDefaults {
            val propCursive = node.get("cursive")?.let { if (!it.isNull) it.asText() else null }
            // An explicit JSON null here is not rejected: asText on a null node returns the text
            // "null", which becomes the fallback value.
            val propFallback = node.get("fallback")?.asText()
                ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontDefaults: 'fallback'")
            val propFantasy = node.get("fantasy")?.let { if (!it.isNull) it.asText() else null }
            val propMonospace = node.get("monospace")?.let { if (!it.isNull) it.asText() else null }
            val propSansSerif = node.get("sansSerif")?.let { if (!it.isNull) it.asText() else null }
            val propSerif = node.get("serif")?.let { if (!it.isNull) it.asText() else null }
            return PublicationStyleFontDefaults(
                cursive = propCursive,
                fallback = propFallback,
                fantasy = propFantasy,
                monospace = propMonospace,
                sansSerif = propSansSerif,
                serif = propSerif
            )
        }
        
    }
    
}
