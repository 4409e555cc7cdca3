/*
 * Extends the base node data with an XML element's attributes, namespace URI, name and prefix, and
 * converts it to and from JSON. serialize calls the base version first, so nodeType and the parent
 * chain come before the element fields. parse reads the same keys and requires all of them except
 * nodeType. The parent is typed as this class, so any parent chain parsed here holds only element
 * nodes.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.base.AttributeData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class EngineEventTargetXmlElementNodeData(
	nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.XML_ELEMENT,
	parent: EngineEventTargetXmlElementNodeData?,
	val attributes: List<AttributeData>,
	val namespaceURI: String?,
	val nodeName: String,
	val prefix: String?,
) : EngineEventTargetNodeData(nodeType, parent) {

	@Throws(IOException::class)
	override fun serialize(generator: JsonGenerator) {
		// Writes nodeType and the parent chain into the same caller-opened object before the
		// element fields are added.
		super.serialize(generator)

		generator.writeFieldName("attributes")
		generator.writeStartArray()
		for (item in attributes) {
			// AttributeData.serialize writes only fields, so the braces for each array element are
			// added here.
			generator.writeStartObject()
			item.serialize(generator)
			generator.writeEndObject()
		}
		generator.writeEndArray()
		val namespaceURI = namespaceURI
		if (namespaceURI != null) {
			generator.writeFieldName("namespaceURI")
			generator.writeString(namespaceURI)
		} else {
			generator.writeNullField("namespaceURI")
		}
		generator.writeFieldName("nodeName")
		generator.writeString(nodeName)
		val prefix = prefix
		if (prefix != null) {
			generator.writeFieldName("prefix")
			generator.writeString(prefix)
		} else {
			generator.writeNullField("prefix")
		}
	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): EngineEventTargetXmlElementNodeData {
			val inputNodeTypeNode = node.get("nodeType")
			val nodeType = if (inputNodeTypeNode == null) {
				// The object field was not found so the default value is used.
				EngineEventTargetNodeType.XML_ELEMENT
			} else {
				EngineEventTargetNodeType.parse(inputNodeTypeNode)
			}
			val parentNode = node.get("parent") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'parent'")
			val parent: EngineEventTargetXmlElementNodeData? = if (parentNode.isNull) {
				null
			} else if (parentNode is ObjectNode) {
				// Unlike the base parse, this does no dispatch on the parent's nodeType: every
				// non-null parent becomes this class, recursing until a null parent.
				EngineEventTargetXmlElementNodeData.parse(parentNode)
			} else {
				throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: ${parentNode.toString()}")
			}
			val attributesNode = node.get("attributes") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'attributes'")
			// Iterates the node's elements, so an empty array gives an empty list; any element
			// that is not an object makes the whole parse throw.
			val attributes = attributesNode.map { element ->
				val item = if (element is ObjectNode) {
					AttributeData.parse(element)
				} else {
					throw IOException("JsonParser: Expected an object when parsing AttributeData. Actual: ${element.toString()}")
				}
				item
			}
			val namespaceURINode = node.get("namespaceURI") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'namespaceURI'")
			// A present JSON null maps to a null URI, but the key itself must exist.
			val namespaceURI = if (namespaceURINode.isNull) {
				null
			} else {
				namespaceURINode.asText()
			}
			val nodeNameNode = node.get("nodeName") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'nodeName'")
			val nodeName = nodeNameNode.asText()
			val prefixNode = node.get("prefix") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetXmlElementNodeData: 'prefix'")
			val prefix = if (prefixNode.isNull) {
				null
			} else {
				prefixNode.asText()
			}
			return EngineEventTargetXmlElementNodeData(nodeType, parent, attributes, namespaceURI, nodeName, prefix)
		}
	}
}
