/*
 * Carries PDF publication options to and from JSON: serialize writes the disableFontFace field
 * into an object the caller has already opened, and parse reads it back.
 */
package com.telnetro.core.publication.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class  PdfPublicationOptions(val disableFontFace: Boolean = false) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("disableFontFace")
        generator.writeBoolean(disableFontFace)
    }

    companion object {
        fun parse(node: ObjectNode): PdfPublicationOptions {
            return PdfPublicationOptions(
                disableFontFace = node.get("disableFontFace")?.asBoolean() ?: false
            )
        }
    }
}
