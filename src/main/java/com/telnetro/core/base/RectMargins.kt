/*
 * Converts four side margins, each a Length, to and from JSON. Unlike Length itself, serialize
 * wraps each side in its own object, so the output nests left, top, right and bottom objects that
 * hold value and unit fields. parse walks the sides in that same order, checking that each is
 * present and is an object before handing it to Length.parse. The first failure stops parsing with
 * an IOException.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class RectMargins(
  val left: Length,
  val top: Length,
  val right: Length,
  val bottom: Length,

) {

  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("left")
    // Length.serialize writes bare fields, so the object has to be opened and closed here for each
    // side.
    generator.writeStartObject()
    this.left.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("top")
    generator.writeStartObject()
    this.top.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("right")
    generator.writeStartObject()
    this.right.serialize(generator)
    generator.writeEndObject()
    generator.writeFieldName("bottom")
    generator.writeStartObject()
    this.bottom.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    fun parse(node: ObjectNode): RectMargins {
      val leftNode = node.get("left")
      if (leftNode == null) {
        throw IOException("JsonParser: Property missing when parsing RectMargins: 'left'")
      }
      // Length.parse takes an ObjectNode, so a number or string given for a side is rejected here.
      // The message names Length, not the side.
      if (leftNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + leftNode.toString())
      }
      val left = Length.parse(leftNode)
      val topNode = node.get("top")
      if (topNode == null) {
        throw IOException("JsonParser: Property missing when parsing RectMargins: 'top'")
      }
      if (topNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + topNode.toString())
      }
      val top = Length.parse(topNode)
      val rightNode = node.get("right")
      if (rightNode == null) {
        throw IOException("JsonParser: Property missing when parsing RectMargins: 'right'")
      }
      if (rightNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + rightNode.toString())
      }
      val right = Length.parse(rightNode)
      val bottomNode = node.get("bottom")
      if (bottomNode == null) {
        throw IOException("JsonParser: Property missing when parsing RectMargins: 'bottom'")
      }
      if (bottomNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing Length. Actual: " + bottomNode.toString())
      }
      val bottom = Length.parse(bottomNode)
      return RectMargins(
        left =  left,
        top =  top,
        right =  right,
        bottom =  bottom
      )
    }
  }
}
