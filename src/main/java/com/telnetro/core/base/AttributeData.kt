/*
 * Converts an attribute's local name, namespace, prefix and value to and from JSON with Jackson.
 * serialize writes the four fields into an object the caller has already opened, and parse reads
 * them back from an ObjectNode, so the caller owns the surrounding braces. A null namespace or
 * prefix is written as an explicit JSON null, which lets parse insist that every key is present.
 */
package com.telnetro.core.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class AttributeData(
  val localName: String,
  val namespaceURI: String?,
  val prefix: String?,
  val value: String,

) {

  /**
   * Writes fields only, with no start or end object, so it must be called between the caller's
   * writeStartObject and writeEndObject.
   */
  fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("localName")
    generator.writeString(this.localName)
    if (this.namespaceURI != null) {
      generator.writeFieldName("namespaceURI")
      generator.writeString(this.namespaceURI)
    } else {
      generator.writeNullField("namespaceURI")
    }
    if (this.prefix != null) {
      generator.writeFieldName("prefix")
      generator.writeString(this.prefix)
    } else {
      generator.writeNullField("prefix")
    }
    generator.writeFieldName("value")
    generator.writeString(this.value)
  }

  companion object {
    fun parse(node: ObjectNode): AttributeData {
      val localNameNode = node.get("localName")
      if (localNameNode == null) {
        throw IOException("JsonParser: Property missing when parsing AttributeData: 'localName'")
      }
      val localName = localNameNode.asText()
      val namespaceURINode = node.get("namespaceURI")
      if (namespaceURINode == null) {
        throw IOException("JsonParser: Property missing when parsing AttributeData: 'namespaceURI'")
      }
      // The key must exist, but a JSON null maps back to a Kotlin null, matching what serialize
      // writes for a missing namespace.
      val namespaceURI = if (namespaceURINode.isNull) null else namespaceURINode.asText()
      val prefixNode = node.get("prefix")
      if (prefixNode == null) {
        throw IOException("JsonParser: Property missing when parsing AttributeData: 'prefix'")
      }
      val prefix = if (prefixNode.isNull) null else prefixNode.asText()
      val valueNode = node.get("value")
      if (valueNode == null) {
        throw IOException("JsonParser: Property missing when parsing AttributeData: 'value'")
      }
      val value = valueNode.asText()
      return AttributeData(
        localName =  localName,
        namespaceURI =  namespaceURI,
        prefix =  prefix,
        value =  value
      )
    }
  }
}
