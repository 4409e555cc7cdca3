/*
 * Describes an XML element that a sync-media engine event targets, adding start and end timeline
 * positions to the generic element data. The parent is of the same type, so parse calls itself on
 * each "parent" object until it meets a JSON null parent, building the whole ancestor chain.
 * serialize writes the base element fields first and then the two positions as nested objects.
 * Every key must be present in the input, with JSON null allowed only for parent, namespaceURI and
 * prefix.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

class SyncMediaEngineEventTargetXmlElementNodeData(
  nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT,
  parent: SyncMediaEngineEventTargetXmlElementNodeData?,
  attributes: List<AttributeData>,
  namespaceURI: String?,
  nodeName: String,
  prefix: String?,
  val endPosition: SyncMediaTimelinePositionData,
  val startPosition: SyncMediaTimelinePositionData
) : EngineEventTargetXmlElementNodeData(nodeType, parent, attributes, namespaceURI, nodeName, prefix) {

  @Throws(java.io.IOException::class)
  override fun serialize(generator: JsonGenerator) {
    // End is written before start, which is harmless because parse looks fields up by key, not by
    // position.
    super.serialize(generator)

    generator.writeFieldName("endPosition")

    generator.writeStartObject()
    this.endPosition.serialize(generator)
    generator.writeEndObject()

    generator.writeFieldName("startPosition")

    generator.writeStartObject()
    this.startPosition.serialize(generator)
    generator.writeEndObject()
  }

  companion object {
    @Throws(java.io.IOException::class)
    fun parse(node: ObjectNode): SyncMediaEngineEventTargetXmlElementNodeData {
      // Without a "nodeType" key the sync-media element kind is assumed.
      val nodeType = node["nodeType"]?.let { EngineEventTargetNodeType.parse(it) } ?: EngineEventTargetNodeType.SYNC_MEDIA_XML_ELEMENT

      // Each nested parent object causes one more recursive parse call: an element with a parent
      // and a grandparent whose parent is null runs parse three times, one stack frame per level.
      val parent = (node["parent"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'parent'"))
        .let { if (it.isNull) null else it.let { parentNode -> if (parentNode is ObjectNode) SyncMediaEngineEventTargetXmlElementNodeData.parse(parentNode) else throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: " + parentNode.toString()) } }

      // Each array element must be an object or the whole parse fails. Mapping a JSON null or a
      // scalar iterates nothing in Jackson, so either yields an empty list rather than an error.
      val attributes = node["attributes"]?.let { it.map { element -> element.let { attributeNode -> if (attributeNode is ObjectNode) AttributeData.parse(attributeNode) else throw java.io.IOException("JsonParser: Expected an object when parsing AttributeData. Actual: " + attributeNode.toString()) } } }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'attributes'")

      // Nullable strings need their key present; only an explicit JSON null yields null.
      val namespaceURI = (node["namespaceURI"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'namespaceURI'"))
        .let { if (it.isNull) null else it.asText() }

      val nodeName = node["nodeName"]?.asText()
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'nodeName'")

      val prefix = (node["prefix"]
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'prefix'"))
        .let { if (it.isNull) null else it.asText() }

      val endPosition = node["endPosition"]?.let { if (it is ObjectNode) SyncMediaTimelinePositionData.parse(it) else throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'endPosition'")

      // Start and end are checked independently, and nothing compares them, so an end before the
      // start passes through unchanged.
      val startPosition = node["startPosition"]?.let { if (it is ObjectNode) SyncMediaTimelinePositionData.parse(it) else throw java.io.IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + it.toString()) }
        ?: throw java.io.IOException("JsonParser: Property missing when parsing SyncMediaEngineEventTargetXmlElementNodeData: 'startPosition'")

      // Arguments follow the constructor order, with end before start; swapping the two would
      // silently reverse the range.
      return SyncMediaEngineEventTargetXmlElementNodeData(nodeType, parent, attributes, namespaceURI, nodeName, prefix, endPosition, startPosition)
    }

  }
}
