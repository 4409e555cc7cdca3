/*
 * Holds PDF reader publication settings in an immutable data class and converts them to and from
 * JSON with Jackson. parse reads an ObjectNode and falls back to the constructor defaults for keys
 * that are missing. serialize writes the same keys back, so parsing its output gives an equal
 * value.
 */
package com.telnetro.readingsystem.formatadapter.pdf

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class PdfReaderPublicationOptions(
    public val highResScaleThreshold: Double = 1.1,
    public val maxCanvasPixels: Int = 8388608,
    public val additionalLocatorUrls: List<String> = listOf(),
    public val defaultLocatorUrl: String? = null
) {
    public companion object {
        /**
         * Only a missing key selects the default. Each element under additionalLocatorUrls is
         * turned into a string with asText.
         */
        public fun parse(node: ObjectNode): PdfReaderPublicationOptions {
            return PdfReaderPublicationOptions(
                highResScaleThreshold = if (node["highResScaleThreshold"] == null) 1.1 else node["highResScaleThreshold"].asDouble(),
                maxCanvasPixels = if (node["maxCanvasPixels"] == null) 8388608 else node["maxCanvasPixels"].asInt(),
                additionalLocatorUrls = if (node["additionalLocatorUrls"] == null) listOf() else node["additionalLocatorUrls"].map{e -> e.asText() },
                defaultLocatorUrl = if (node["defaultLocatorUrl"] == null) null else node["defaultLocatorUrl"].asText()
            );
        }
    }

    /**
     * Writes field-value pairs only, without starting or ending an object, so the generator must
     * already be inside an object.
     */
    public fun serialize(generator: JsonGenerator): Unit {
        generator.writeFieldName("highResScaleThreshold")
        generator.writeNumber(this.highResScaleThreshold)
        generator.writeFieldName("maxCanvasPixels")
        generator.writeNumber(this.maxCanvasPixels)
        generator.writeFieldName("additionalLocatorUrls")
        generator.writeStartArray()
        for (item in this.additionalLocatorUrls) {

            generator.writeString(item)
        }
        generator.writeEndArray()
        // A null defaultLocatorUrl is left out entirely, and parse reads the missing key back as
        // null.
        if (this.defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(this.defaultLocatorUrl)
        }
    }
}
