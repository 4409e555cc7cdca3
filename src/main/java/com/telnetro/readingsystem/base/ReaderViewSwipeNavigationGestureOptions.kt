/*
 * Holds the drag threshold and pointer types for swipe navigation and converts them to and from
 * JSON fields. serialize writes into an object that the caller opens and closes, with pointerTypes
 * nested as its own object. parse restores the fields and uses the constructor defaults for
 * missing keys.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class ReaderViewSwipeNavigationGestureOptions(
  /**
   * The required drag distance in pixels to trigger a navigation gesture.
   */
  val pointerDragThresholdPx: Int = 32,

  /**
   * Options for configuring which pointer types should trigger a gesture.
   */
  val pointerTypes: PointerTypeOptions = PointerTypeOptions()
) {
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("pointerDragThresholdPx")
    generator.writeNumber(pointerDragThresholdPx)
    generator.writeFieldName("pointerTypes")
    generator.writeStartObject()
    pointerTypes.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    fun parse(node: ObjectNode): ReaderViewSwipeNavigationGestureOptions {
      return ReaderViewSwipeNavigationGestureOptions(
        node.get("pointerDragThresholdPx")
          ?.run { this.asInt() }
          ?: 32,
        node.get("pointerTypes")
            ?.run {
              // A pointerTypes value that is present but not an object, including an explicit JSON
              // null, throws IOException instead of falling back to PointerTypeOptions().
              when(this) {
                  is ObjectNode -> PointerTypeOptions.parse(this)
                  else -> throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: $this")
              }
            }
          ?: PointerTypeOptions()
      )
    }
  }
}
