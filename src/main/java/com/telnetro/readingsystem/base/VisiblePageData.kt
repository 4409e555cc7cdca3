/*
 * Describes one visible page (its index in the reflowed document, its spread slot, its document's
 * position in the spine and two locators) and maps it to and from Jackson JSON. serialize and
 * parse use the same five field names, so what one writes the other can read back.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public data class VisiblePageData(
    val pageIndexInReflowedDocument: Int,
    val pageSpreadSlot: com.telnetro.core.publication.base.PageSpreadSlot,
    val rangeLocator: SimpleLocatorData,
    val readerDocumentIndexInSpine: Int,
    val startLocator: SimpleLocatorData,
) {
  /**
   * Writes fields only, without opening or closing an object, so the caller must wrap the call in
   * writeStartObject and writeEndObject. The two locators get their own nested objects here in the
   * same way.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("pageIndexInReflowedDocument")
    generator.writeNumber(this.pageIndexInReflowedDocument)

    generator.writeFieldName("pageSpreadSlot")
    // No object is opened here, so the slot's serialize must write one complete value right after
    // the field name.
    this.pageSpreadSlot.serialize(generator)

    generator.writeFieldName("rangeLocator")
    generator.writeStartObject()
    this.rangeLocator.serialize(generator)
    generator.writeEndObject()

    generator.writeFieldName("readerDocumentIndexInSpine")
    generator.writeNumber(this.readerDocumentIndexInSpine)

    generator.writeFieldName("startLocator")
    generator.writeStartObject()
    this.startLocator.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    /**
     * Looks fields up by name, so their order in the input does not matter. All five are required,
     * and a missing one throws IOException.
     */
    public fun parse(node: ObjectNode): VisiblePageData {
      val pageIndexInReflowedDocumentNode: JsonNode? = node.get("pageIndexInReflowedDocument")
      if (pageIndexInReflowedDocumentNode == null) {
        throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageIndexInReflowedDocument'")
      }
      // asInt converts loosely: a JSON null or a non-numeric string gives 0, and a string such as
      // "7" gives 7. Only a missing field is rejected.
      val pageIndexInReflowedDocument: Int = pageIndexInReflowedDocumentNode.asInt()
      val pageSpreadSlotNode: JsonNode? = node.get("pageSpreadSlot")
      if (pageSpreadSlotNode == null) {
        throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'pageSpreadSlot'")
      }
      val pageSpreadSlot: com.telnetro.core.publication.base.PageSpreadSlot =
          com.telnetro.core.publication.base.PageSpreadSlot.parse(pageSpreadSlotNode)
      val rangeLocatorNode: JsonNode? = node.get("rangeLocator")
      if (rangeLocatorNode == null) {
        throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'rangeLocator'")
      }
      // A locator must be a JSON object; a string or an array here throws IOException naming the
      // node.
      if (rangeLocatorNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${rangeLocatorNode}")
      }
      val rangeLocator: SimpleLocatorData = SimpleLocatorData.parse(rangeLocatorNode)
      val readerDocumentIndexInSpineNode: JsonNode? = node.get("readerDocumentIndexInSpine")
      if (readerDocumentIndexInSpineNode == null) {
        throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'readerDocumentIndexInSpine'")
      }
      val readerDocumentIndexInSpine: Int = readerDocumentIndexInSpineNode.asInt()
      val startLocatorNode: JsonNode? = node.get("startLocator")
      if (startLocatorNode == null) {
        throw IOException("JsonParser: Property missing when parsing VisiblePageData: 'startLocator'")
      }
      if (startLocatorNode !is ObjectNode) {
        throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${startLocatorNode}")
      }
      val startLocator: SimpleLocatorData = SimpleLocatorData.parse(startLocatorNode)
      return VisiblePageData(pageIndexInReflowedDocument, pageSpreadSlot, rangeLocator,
          readerDocumentIndexInSpine, startLocator)
    }
  }
}
