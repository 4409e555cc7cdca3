/*
 * Holds a reader selection change (whether it is a range, an optional locator, the spine document
 * index and the selected text) and converts it to and from JSON with Jackson. serialize writes
 * these fields into an object the caller has already opened, after the base class's fields, and
 * parse rebuilds the event from an ObjectNode. Nullable values are written as explicit JSON nulls,
 * and parse requires their keys to be present, so the two methods must keep matching key names.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

class SelectionChangedEngineEventData(
  objectType: EngineEventDataObjectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT,
  type: EngineEventDataType,
  val isRange: Boolean,
  val locator: SimpleLocatorData?,
  val readerDocumentIndexInSpine: Int?,
  val selectionText: String?
) : ReaderViewEngineEventData(objectType, type) {

  @Throws(java.io.IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // The base class's fields come first, so these four keys follow them inside the same object.
    super.serialize(generator)

    generator.writeFieldName("isRange")
    generator.writeBoolean(this.isRange)

    // The key is written as null rather than left out, because parse throws when the "locator" key
    // is missing.
    if (this.locator != null) {
      generator.writeFieldName("locator")
      // The locator's own serialize runs between these start and end calls, so its fields form the
      // nested object.
      generator.writeStartObject()
      this.locator.serialize(generator)
      generator.writeEndObject()
    } else {
      generator.writeNullField("locator")
    }

    if (this.readerDocumentIndexInSpine != null) {
      generator.writeFieldName("readerDocumentIndexInSpine")
      generator.writeNumber(this.readerDocumentIndexInSpine)
    } else {
      generator.writeNullField("readerDocumentIndexInSpine")
    }

    if (this.selectionText != null) {
      generator.writeFieldName("selectionText")
      generator.writeString(this.selectionText)
    } else {
      generator.writeNullField("selectionText")
    }
  }

  companion object {
    @Throws(java.io.IOException::class)
    fun parse(node: ObjectNode): SelectionChangedEngineEventData {
      // A missing "objectType" key falls back to the selection-changed kind, so input without a
      // discriminator still parses.
      val objectType = node["objectType"]?.let { EngineEventDataObjectType.parse(it) } ?: EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT

      val type = node["type"]?.let { EngineEventDataType.parse(it) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'type'")

      // Jackson's asBoolean yields false for JSON null or non-boolean values, so only a missing
      // key raises an error here.
      val isRange = node["isRange"]?.asBoolean()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'isRange'")

      // The key must exist, but JSON null maps to a null locator; any other non-object value, such
      // as a string, throws.
      val locator = (node["locator"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'locator'"))
        .let { if (it.isNull) null else it.let { locatorNode -> if (locatorNode is ObjectNode) SimpleLocatorData.parse(locatorNode) else throw java.io.IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorNode) } }

      // asInt also converts numeric text: "3" gives 3, while text that is not a number gives 0.
      val readerDocumentIndexInSpine = (node["readerDocumentIndexInSpine"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'readerDocumentIndexInSpine'"))
        .let { if (it.isNull) null else it.asInt() }

      val selectionText = (node["selectionText"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'selectionText'"))
        .let { if (it.isNull) null else it.asText() }

      return SelectionChangedEngineEventData(objectType, type, isRange, locator, readerDocumentIndexInSpine, selectionText)
    }

  }
}
