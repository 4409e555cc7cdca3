/*
 * Lists the media types the code recognises, each tied to its MIME string, and converts them to
 * and from JSON. serialize writes a constant's MIME string as a bare JSON string; parse looks a
 * node's text up in a table keyed by those strings and throws IOException when nothing matches.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

enum class MediaType(val value: String) {
    APPLICATION_EPUB_ZIP("application/epub+zip"),
    APPLICATION_SMIL("application/smil+xml"),
    APPLICATION_NCX("application/x-dtbncx+xml"),
    APPLICATION_OPF_PACKAGE("application/oebps-package+xml"),
    APPLICATION_PDF("application/pdf"),
    APPLICATION_XHTML("application/xhtml+xml"),
    APPLICATION_VND_MS_OPENTYPE("application/vnd.ms-opentype"),
    APPLICATION_XML("application/xml"),
    APPLICATION_ZIP("application/zip"),
    AUDIO_AAC("audio/aac"),
    AUDIO_MPEG("audio/mpeg"),
    AUDIO_MP4("audio/mp4"),
    AUDIO_OGG("audio/ogg"),
    AUDIO_WEBM("audio/webm"),
    /**
     * AUDIO_WAV and AUDIO_WAVE have different strings, so both "audio/wav" and "audio/wave" parse,
     * each to its own constant.
     */
    AUDIO_WAV("audio/wav"),
    AUDIO_WAVE("audio/wave"),
    FONT_OTF("font/opentype"),
    FONT_TTF("font/truetype"),
    FONT_WOFF("font/woff"),
    FONT_WOFF2("font/woff2"),
    IMAGE_BMP("image/bmp"),
    IMAGE_PNG("image/png"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_SVG("image/svg+xml"),
    IMAGE_GIF("image/gif"),
    TEXT_CSS("text/css"),
    TEXT_JAVASCRIPT("text/javascript"),
    TEXT_HTML("text/html"),
    VIDEO_MP4("video/mp4"),
    VIDEO_WEBM("video/webm");

    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once, on first use, from every constant; since no two constants share a string,
         * the table has one entry per constant.
         */
        private val valueMapper: Map<String, MediaType> by lazy {
            val mapper = mutableMapOf<String, MediaType>()
            MediaType.values().forEach { instance -> mapper[instance.value] = instance }
            return@lazy mapper
        }

        fun parse(node: JsonNode): MediaType {
            val value = valueMapper[node.asText()]
            if (value != null) {
                return value
            } else {
                throw IOException("JsonParser: Unexpected enum value for MediaType: '" + node.toString() + "'")
            }
        }
    }
}
