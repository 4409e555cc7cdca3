/*
 * Holds the EPUB reflow settings, which wrap a single plugin options block, and converts them to
 * and from JSON. serialize writes members into an object the caller has already opened, and parse
 * reads them back from a Jackson tree, using defaults for anything missing.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class EpubReflowOptions(val plugins: EpubReflowPluginOptions = EpubReflowPluginOptions()) {

    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("plugins")
        generator.writeStartObject()
        plugins.serialize(generator)
        generator.writeEndObject()
    }

    companion object {
        fun parse(node: ObjectNode): EpubReflowOptions {
            val pluginsField = node.get("plugins")
            val plugins: EpubReflowPluginOptions = if (pluginsField == null) {
                EpubReflowPluginOptions()
            } else if (pluginsField is ObjectNode) {
                EpubReflowPluginOptions.parse(pluginsField)
            } else {
                // A JSON null under plugins arrives as a NullNode rather than Kotlin null, so it
                // ends up here along with scalars and arrays.
                throw IOException(
                    "JsonParser: Expected an object when parsing EpubReflowPluginOptions. Actual: " + pluginsField,
                )
            }

            return EpubReflowOptions(plugins)
        }
    }
}
