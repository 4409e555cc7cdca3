/*
 * Holds the pan and zoom gesture settings and converts them to and from JSON. serialize writes
 * each setting as a named field into an object the caller has already opened, with pointerTypes
 * nested as its own object. parse reads the same field names back and uses the constructor default
 * for any key missing from the node.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

data class ReaderViewPanZoomGestureOptions(
  val allowSinglePointerPan: Boolean = true,

  val maxPanOffsetHorizontal: String = "50%",

  val maxPanOffsetVertical: String = "50%",

  val maxScaleFactor: Double = 5.0,

  val pinchZoomThresholdPx: Int = 32,

  val pointerTypes: PointerTypeOptions = PointerTypeOptions(),

  val removeTransformOnZoomOutGesture: Boolean = true
) {
  /**
   * Writes fields only, with no start or end object, so the caller must wrap the call in
   * writeStartObject and writeEndObject.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("allowSinglePointerPan")
    generator.writeBoolean(allowSinglePointerPan)
    generator.writeFieldName("maxPanOffsetHorizontal")
    generator.writeString(maxPanOffsetHorizontal)
    generator.writeFieldName("maxPanOffsetVertical")
    generator.writeString(maxPanOffsetVertical)
    generator.writeFieldName("maxScaleFactor")
    generator.writeNumber(maxScaleFactor)
    generator.writeFieldName("pinchZoomThresholdPx")
    generator.writeNumber(pinchZoomThresholdPx)
    generator.writeFieldName("pointerTypes")
    generator.writeStartObject()
    pointerTypes.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("removeTransformOnZoomOutGesture")
    generator.writeBoolean(removeTransformOnZoomOutGesture)
  }

  companion object {
    /**
     * The defaults apply only when a key is absent. An explicit JSON null is a present node, so it
     * goes through Jackson's as* conversion and yields false, 0 or 0.0 rather than true, 32 or
     * 5.0.
     */
    fun parse(node: ObjectNode): ReaderViewPanZoomGestureOptions {
      return ReaderViewPanZoomGestureOptions(
        node.get("allowSinglePointerPan")
          ?.run { this.asBoolean() }
          ?: true,
        node.get("maxPanOffsetHorizontal")
          ?.run { this.asText() }
          ?: "50%",
        node.get("maxPanOffsetVertical")
          ?.run { this.asText() }
          ?: "50%",
        node.get("maxScaleFactor")
          ?.run { this.asDouble() }
          ?: 5.0,
        node.get("pinchZoomThresholdPx")
          ?.run { this.asInt() }
          ?: 32,
        node.get("pointerTypes")
            ?.run {
              // pointerTypes is the only field whose shape is checked. A present value that is not
              // an object, such as a string or a JSON null, throws IOException. The other fields
              // are converted leniently, so a non-numeric text for pinchZoomThresholdPx becomes 0.
              when(this) {
                  is ObjectNode -> PointerTypeOptions.parse(this)
                  else -> throw IOException("JsonParser: Expected an object when parsing PointerTypeOptions. Actual: ${this}")
              }
            }
          ?: PointerTypeOptions(),
        node.get("removeTransformOnZoomOutGesture")
          ?.run { this.asBoolean() }
          ?: true
      )
    }
  }
}
