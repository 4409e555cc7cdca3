/*
 * Converts vertical whitespace penalty options to and from Jackson JSON as a list of stops. parse
 * reads each array element through VerticalWhiteSpacePenaltyStop.parse, and serialize writes a
 * "stops" array, wrapping each stop's fields in its own object.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Options for penalizing vertical whitespace.
 *
 * @property stops The penalty stops.
 */
data class VerticalWhitespacePenalizerOptions(
    public val stops: List<VerticalWhiteSpacePenaltyStop> = listOf()
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): VerticalWhitespacePenalizerOptions {
            // A missing "stops" key gives an empty list rather than an error.
            val stops = node.get("stops")?.let { nodes ->
                val stops = ArrayList<VerticalWhiteSpacePenaltyStop>()
                for (node in nodes) {
                    if (node is ObjectNode) {
                        stops.add(VerticalWhiteSpacePenaltyStop.parse(node))
                    } else {
                        // Any element that is not an object aborts the whole parse instead of
                        // being skipped.
                        throw IOException("JsonParser: Expected an object when parsing VerticalWhiteSpacePenaltyStop. Actual: ${node.toString()}")
                    }
                }
                stops
            } ?: emptyList()

            return VerticalWhitespacePenalizerOptions(stops)
        }
    }

    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // This writes a field name, so the caller must already have opened the enclosing object.
        // An empty list still comes out as [].
        generator.writeFieldName("stops")
        generator.writeStartArray()
        for (stop in this.stops) {
            // The stop's own serialize writes only fields, so the object braces are opened and
            // closed here.
            generator.writeStartObject()
            stop.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
    }
}
