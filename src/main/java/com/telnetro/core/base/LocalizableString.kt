/*
 * Converts a string with an optional text direction and language tag to and from JSON object
 * fields. The direction goes through TextDirection's own serialize and parse, while lang and value
 * are plain strings. serialize writes no braces of its own.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class LocalizableString(
  val dir: TextDirection?,
  val lang: String?,
  val value: String,

) {

  fun serialize(generator: JsonGenerator) {
    if (this.dir != null) {
      generator.writeFieldName("dir")
      this.dir.serialize(generator)
    } else {
      // Null is written explicitly rather than omitted, because parse rejects an object without a
      // 'dir' key.
      generator.writeNullField("dir")
    }
    if (this.lang != null) {
      generator.writeFieldName("lang")
      generator.writeString(this.lang)
    } else {
      generator.writeNullField("lang")
    }
    generator.writeFieldName("value")
    generator.writeString(this.value)
  }

  companion object {
    fun parse(node: ObjectNode): LocalizableString {
      val dirNode = node.get("dir")
      if (dirNode == null) {
        throw IOException("JsonParser: Property missing when parsing LocalizableString: 'dir'")
      }
      // TextDirection.parse is only called for a non-null node; a JSON null yields a null dir.
      val dir = if (dirNode.isNull) null else TextDirection.parse(dirNode)
      val langNode = node.get("lang")
      if (langNode == null) {
        throw IOException("JsonParser: Property missing when parsing LocalizableString: 'lang'")
      }
      val lang = if (langNode.isNull) null else langNode.asText()
      val valueNode = node.get("value")
      if (valueNode == null) {
        throw IOException("JsonParser: Property missing when parsing LocalizableString: 'value'")
      }
      val value = valueNode.asText()
      return LocalizableString(
        dir =  dir,
        lang =  lang,
        value =  value
      )
    }
  }
}
