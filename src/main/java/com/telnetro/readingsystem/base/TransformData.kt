/*
 * Holds a scale factor with x and y offsets and converts them to and from JSON as three numeric
 * fields.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class TransformData(
  val scale: Double,
  val x: Double,
  val y: Double
) {

  /**
   * Writes field pairs only, so the caller must open and close the surrounding object.
   */
  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("scale")
    generator.writeNumber(scale)
    generator.writeFieldName("x")
    generator.writeNumber(x)
    generator.writeFieldName("y")
    generator.writeNumber(y)
  }

  companion object {

    @Throws(IOException::class)
    fun parse(node: ObjectNode): TransformData {
      var scale: Double
      var x: Double
      var y: Double

      // Every key is required and a missing one throws IOException, but a present value that is
      // not numeric is converted by asDouble, which Jackson returns as 0.0.
      scale = node.get("scale")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'scale'")
      x = node.get("x")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'x'")
      y = node.get("y")?.asDouble() ?: throw IOException("JsonParser: Property missing when parsing TransformData: 'y'")
      return TransformData(
        scale = scale,
        x = x,
        y = y
      )
    }
  }
}
