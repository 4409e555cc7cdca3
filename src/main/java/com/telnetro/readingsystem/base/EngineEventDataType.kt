/*
 * Converts engine event data types between their Kotlin constants and the camelCase names used in
 * JSON. Most constants are upper snake case forms of their value, and some pointer and click names
 * are all lowercase, for example DBLCLICK stands for "dblclick". serialize writes a constant's
 * value, and parse turns a node's text back into a constant through a lazily built lookup table. A
 * string that matches no value makes parse fail with an IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/**
 * Only value is written and read, never the constant name, so renaming a constant leaves the JSON
 * unchanged. Changing a value breaks both directions for any data already stored. Each value must
 * be distinct from all the others, because valueMapper keeps only the last constant for a repeated
 * string.
 */
enum class EngineEventDataType(val value: String) {
    ACTIVE_GESTURE_TYPE_CHANGED("activeGestureTypeChanged"),

    ACTIVE_RENDERER_CHANGED("activeRendererChanged"),

    ACTIVE_TRANSFORM_CHANGED("activeTransformChanged"),

    ANNOTATION_CLICK("annotationClick"),

    ANNOTATION_CONTEXT_MENU("annotationContextMenu"),

    ANNOTATION_INTERSECTING_VISIBLE_RANGE("annotationIntersectingVisibleRange"),

    ANNOTATION_OUTSIDE_VISIBLE_RANGE("annotationOutsideVisibleRange"),

    ANNOTATION_POINTER_ENTER("annotationPointerEnter"),

    ANNOTATION_POINTER_LEAVE("annotationPointerLeave"),

    CAN_PERFORM_GO_TO_CHANGED("canPerformGoToChanged"),

    CAN_PERFORM_NEXT_CHANGED("canPerformNextChanged"),

    CAN_PERFORM_PREVIOUS_CHANGED("canPerformPreviousChanged"),

    CLICK("click"),

    /**
     * The value is all lowercase with no separator, so "dblclick" parses but "dblClick" or
     * "DBLCLICK" throws.
     */
    DBLCLICK("dblclick"),

    LICENSE_READING_SESSION_BLOCKED("licenseReadingSessionBlocked"),

    LICENSE_READING_SESSION_CONTINUED("licenseReadingSessionContinued"),

    LICENSE_READING_SESSION_OFFLINE("licenseReadingSessionOffline"),

    LICENSE_READING_SESSION_STARTED("licenseReadingSessionStarted"),

    NAVIGATION_ENDED("navigationEnded"),

    NAVIGATION_INTENT("navigationIntent"),

    NAVIGATION_STARTED("navigationStarted"),

    OFFSCREEN_CONTENT_RENDERED("offscreenContentRendered"),

    OFFSCREEN_CONTENT_RENDERING("offscreenContentRendering"),

    PAGE_PROGRESSION_TIMELINE_RECALCULATED("pageProgressionTimelineRecalculated"),

    PAGE_PROGRESSION_TIMELINE_RECALCULATING("pageProgressionTimelineRecalculating"),

    PAGE_PROGRESSION_TIMELINE_VISIBLE_RANGE_CHANGED("pageProgressionTimelineVisibleRangeChanged"),

    /**
     * The same lowercase rule applies to POINTERCANCEL, POINTERDOWN, POINTERMOVE and POINTERUP.
     */
    POINTERCANCEL("pointercancel"),

    POINTERDOWN("pointerdown"),

    POINTERMOVE("pointermove"),

    POINTERUP("pointerup"),

    READER_DOCUMENT_LOADED("readerDocumentLoaded"),

    READER_DOCUMENT_UNLOADED("readerDocumentUnloaded"),

    READER_VIEW_STATE_DATA_CHANGED("readerViewStateDataChanged"),

    READING_POSITION_CHANGED("readingPositionChanged"),

    RENDERER_SCROLL_ENDED("rendererScrollEnded"),

    RENDERER_SCROLL_STARTED("rendererScrollStarted"),

    RENDERER_TRANSITION_ENDED("rendererTransitionEnded"),

    RENDERER_TRANSITION_STARTED("rendererTransitionStarted"),

    SELECTION_CHANGED("selectionChanged"),

    SYNC_MEDIA_END_REACHED("syncMediaEndReached"),

    SYNC_MEDIA_ERROR("syncMediaError"),

    SYNC_MEDIA_PAUSED("syncMediaPaused"),

    SYNC_MEDIA_PLAY("syncMediaPlay"),

    SYNC_MEDIA_READY("syncMediaReady"),

    SYNC_MEDIA_SEEKED("syncMediaSeeked"),

    SYNC_MEDIA_SEEKING("syncMediaSeeking"),

    SYNC_MEDIA_SEGMENT_ACTIVE("syncMediaSegmentActive"),

    SYNC_MEDIA_TIMELINE_POSITION_CHANGED("syncMediaTimelinePositionChanged"),

    SYNC_MEDIA_WAITING("syncMediaWaiting"),

    SYNC_MEDIA_READER_VIEW_SYNCHRONIZATION_STATE_CHANGED("syncMediaReaderViewSynchronizationStateChanged"),

    SYNC_MEDIA_SEGMENT_DURATION_CHANGED("syncMediaSegmentDurationChanged"),

    VISIBLE_CONTENT_RENDERED("visibleContentRendered"),

    VISIBLE_CONTENT_RENDERING("visibleContentRendering"),

    VISIBLE_PAGES_CHANGED("visiblePagesChanged"),

    VISIBLE_RANGE_CHANGED("visibleRangeChanged"),

    VISIBLE_READER_DOCUMENTS_CHANGED("visibleReaderDocumentsChanged");

    /**
     * Writes the camelCase value as a lone string token, so the caller must have placed it after a
     * field name or inside an array.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeString(this.value)
    }

    companion object {
        /**
         * Filled from values() the first time parse is called, with one entry per constant keyed
         * by its value, and shared by every later call.
         */
        private val valueMapper: Map<String, EngineEventDataType> by lazy {
            val mapper = HashMap<String, EngineEventDataType>()
            values().forEach {
                mapper[it.value] = it
            }
            mapper
        }

        /**
         * A numeric node is read through asText(), so 5 looks up "5" and fails. The exception
         * message shows the node in its JSON form, for example quoted text.
         */
        fun parse(node: JsonNode): EngineEventDataType {
            return valueMapper[node.asText()] ?: throw IOException("JsonParser: Unexpected enum value for EngineEventDataType: '$node'")
        }
    }
}
