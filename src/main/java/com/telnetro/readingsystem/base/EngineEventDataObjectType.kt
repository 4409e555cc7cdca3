/*
 * Maps each engine event object type constant to the string it is written as in JSON, and back.
 * serialize writes a constant's value as a bare JSON string, and parse looks a node's text up in a
 * map built from every constant's value. Here every value is spelled the same as its constant
 * name.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * The value is the wire form. Values must stay unique: if two constants shared one, the later
 * constant would overwrite the earlier one in valueMapper, and the earlier one could no longer be
 * parsed.
 */
enum class EngineEventDataObjectType(val value: String) {
    ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT("ACTIVE_GESTURE_TYPE_CHANGED_ENGINE_EVENT"),

    ENGINE_EVENT("ENGINE_EVENT"),

    LICENSE_ENGINE_EVENT("LICENSE_ENGINE_EVENT"),

    MOUSE_ENGINE_EVENT("MOUSE_ENGINE_EVENT"),

    NAVIGATION_ENDED_ENGINE_EVENT("NAVIGATION_ENDED_ENGINE_EVENT"),

    NAVIGATION_INTENT_ENGINE_EVENT("NAVIGATION_INTENT_ENGINE_EVENT"),

    NAVIGATION_STARTED_ENGINE_EVENT("NAVIGATION_STARTED_ENGINE_EVENT"),

    PAGE_PROGRESSION_TIMELINE_RECALCULATING_ENGINE_EVENT("PAGE_PROGRESSION_TIMELINE_RECALCULATING_ENGINE_EVENT"),

    PAGE_PROGRESSION_TIMELINE_ENGINE_EVENT("PAGE_PROGRESSION_TIMELINE_ENGINE_EVENT"),

    POINTER_ENGINE_EVENT("POINTER_ENGINE_EVENT"),

    SELECTION_CHANGED_ENGINE_EVENT("SELECTION_CHANGED_ENGINE_EVENT"),

    SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT("SYNC_MEDIA_SEGMENT_ACTIVE_ENGINE_EVENT"),

    SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT("SYNC_MEDIA_SEGMENT_DURATION_CHANGED_EVENT"),

    SYNC_MEDIA_ERROR_ENGINE_EVENT("SYNC_MEDIA_ERROR_ENGINE_EVENT"),

    SYNC_MEDIA_ENGINE_EVENT("SYNC_MEDIA_ENGINE_EVENT"),

    SYNC_MEDIA_VIEW_SYNCHRONIZATION_STATE_CHANGED_ENGINE_EVENT("SYNC_MEDIA_VIEW_SYNCHRONIZATION_STATE_CHANGED_ENGINE_EVENT"),

    SYNC_MEDIA_WAITING_ENGINE_EVENT("SYNC_MEDIA_WAITING_ENGINE_EVENT"),

    READER_VIEW_ENGINE_EVENT("READER_VIEW_ENGINE_EVENT"),

    READER_VIEW_TRANSFORM_ENGINE_EVENT("READER_VIEW_TRANSFORM_ENGINE_EVENT");

    /**
     * Writes only a string token, so the caller must already have written a field name or be
     * inside an array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Built once, on the first parse call, from values() in declaration order, and then reused
         * for every later lookup.
         */
        private val valueMapper: Map<String, EngineEventDataObjectType> by lazy {
            val mapper = HashMap<String, EngineEventDataObjectType>()
            values().forEach {
                mapper[it.value] = it
            }
            mapper
        }

        /**
         * The match is exact and case-sensitive, and it runs on asText(). A JSON null node gives
         * the text "null", which matches no value and so throws an IOException that quotes the
         * node as JSON.
         */
        fun parse(node: JsonNode): EngineEventDataObjectType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventDataObjectType: '$node'")
        }
    }
}
