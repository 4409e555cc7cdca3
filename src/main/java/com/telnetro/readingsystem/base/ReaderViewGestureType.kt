/*
 * Lists the gesture kinds, each carrying the string used as its JSON form. parse maps text back to
 * a constant through a lookup table, and serialize writes that string.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import java.util.HashMap

enum class ReaderViewGestureType(val value: String) {
    PAN_ZOOM("PAN_ZOOM"),
    SWIPE_NAVIGATION("SWIPE_NAVIGATION");

    companion object {

        /**
         * Built once on first use; it maps each value string to its constant.
         */
        private val valueMapper: Map<String, ReaderViewGestureType> by lazy {
            val valueMapper = HashMap<String, ReaderViewGestureType>()
            values().forEach { enumVal ->
                valueMapper[enumVal.value] = enumVal
            }
            valueMapper
        }

        @Throws(IOException::class) fun parse(node: JsonNode): ReaderViewGestureType {
            // Matching is exact and case-sensitive. For example, "pan_zoom" or the number 1 (text
            // "1") finds no entry and throws.
            return valueMapper[node.asText()] ?: throw IOException(
                "JsonParser: Unexpected enum value for ReaderViewGestureType: '$node'"
            )
        }
    }

    @Throws(IOException::class) fun serialize(generator: JsonGenerator) {
        generator.writeString(value)
    }

}
