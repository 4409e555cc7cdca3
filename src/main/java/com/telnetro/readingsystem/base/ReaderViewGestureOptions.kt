/*
 * Holds user options for pan/zoom and swipe-navigation gestures and converts them to and from
 * Jackson JSON. The companion parse reads each nested object from an ObjectNode and hands it to
 * the nested type's own parse. A missing key falls back to that type's defaults. serialize writes
 * the same two keys and opens and closes each nested object around the nested type's serialize, so
 * the two methods produce and accept the same shape.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewGestureOptions(
    /**
     * User defined options for panning and zooming in the view.
     */
    val panZoom: ReaderViewPanZoomGestureOptions = ReaderViewPanZoomGestureOptions(),
    /**
     * User defined options for the swipe navigation gesture.
     */
    val swipeNavigation: ReaderViewSwipeNavigationGestureOptions = ReaderViewSwipeNavigationGestureOptions()
) {
    companion object {
        /**
         * A key that is present but not an object throws. This includes an explicit "panZoom":
         * null, because Jackson returns a NullNode there rather than null.
         */
        @Throws(IOException::class) fun parse(node: ObjectNode): ReaderViewGestureOptions {
            val panZoom: JsonNode? = node.get("panZoom")
            val swipeNavigation: JsonNode? = node.get("swipeNavigation")

            return ReaderViewGestureOptions(
                panZoom = if (panZoom == null) ReaderViewPanZoomGestureOptions() else (
                    if (panZoom is ObjectNode) {
                        ReaderViewPanZoomGestureOptions.parse(panZoom)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderViewPanZoomGestureOptions. Actual: $panZoom")
                    }),

                swipeNavigation = if (swipeNavigation == null) ReaderViewSwipeNavigationGestureOptions() else (
                    if (swipeNavigation is ObjectNode) {
                        ReaderViewSwipeNavigationGestureOptions.parse(swipeNavigation)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderViewSwipeNavigationGestureOptions. Actual: $swipeNavigation")
                    })
           )
        }
    }

    /**
     * Writes only field/value pairs and no enclosing braces, so the caller must already have
     * started an object on the generator.
     */
    @Throws(IOException::class) fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("panZoom")
        // The nested serialize writes only fields, so the braces for each nested object are
        // written here.
        generator.writeStartObject()
        this.panZoom.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("swipeNavigation")
        generator.writeStartObject()
        this.swipeNavigation.serialize(generator)
        generator.writeEndObject()
    }

}
