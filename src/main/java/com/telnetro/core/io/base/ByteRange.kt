/*
 * Holds a pair of Long offsets, start and end, and converts it to and from a JSON object.
 * serialize writes the fields, end first, into an object the caller has opened.
 */
package com.telnetro.core.io.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ByteRange(
    val end: Long,
    val start: Long
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("end")
        generator.writeNumber(this.end)

        generator.writeFieldName("start")
        generator.writeNumber(this.start)

    }

    companion object {
        fun parse(node: ObjectNode): ByteRange {

            val node0 = node.get("end") ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'end'")
            // asLong also converts numeric text, so "42" reads as 42.
            val end = node0.asLong()

            val node1 = node.get("start") ?: throw IOException("JsonParser: Property missing when parsing ByteRange: 'start'")
            val start = node1.asLong()

            return ByteRange(
                end = end,
                start = start
            )
        }
    }
}
