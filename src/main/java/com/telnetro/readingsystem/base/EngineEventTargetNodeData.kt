/*
 * Holds a node's type and an optional chain of parents, which are written and read as nested JSON
 * objects. serialize is open, so subclasses call it first and then append their own fields. parse
 * picks each parent's concrete class from that parent's nodeType.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class EngineEventTargetNodeData(
	val nodeType: EngineEventTargetNodeType = EngineEventTargetNodeType.UNKNOWN,
	val parent: EngineEventTargetNodeData?,
) {
	@Throws(IOException::class)
	open fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("nodeType")
		nodeType.serialize(generator)
		val parent = parent
		if (parent != null) {
			generator.writeFieldName("parent")
			generator.writeStartObject()
			// Virtual dispatch writes all of the parent's subclass fields, recursing up the chain
			// until it reaches a null parent.
			parent.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("parent")
		}
	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): EngineEventTargetNodeData {
			val nodeTypeNode = node.get("nodeType")
			val nodeType = if (nodeTypeNode == null) {
				// The object field was not found so the default value is used.
				EngineEventTargetNodeType.UNKNOWN
			} else {
				EngineEventTargetNodeType.parse(nodeTypeNode)
			}

			val parentNode = node.get("parent") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetNodeData: 'parent'")
			val parent: EngineEventTargetNodeData? = if (parentNode.isNull) {
				null
			} else if (parentNode is ObjectNode) {
				// The numeric nodeType reads back as text, so a parent with nodeType 1 goes to
				// EngineEventTargetXmlElementNodeData.parse; the codes match the
				// EngineEventTargetNodeType values.
				when (val subtype = parentNode.get("nodeType").asText()) {
					"0" -> {
						parse(parentNode)
					}
					"1" -> {
						EngineEventTargetXmlElementNodeData.parse(parentNode)
					}
					"101" -> {
						SyncMediaEngineEventTargetXmlElementNodeData.parse(parentNode)
					}
					else -> {
						throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetNodeData: '$subtype'")
					}
				}
			} else {
				throw IOException("JsonParser: Expected an object when parsing EngineEventTargetNodeData. Actual: $parentNode")
			}
			// The node itself is always built as this base class, whatever its nodeType; only the
			// parent gets subtype dispatch.
			return EngineEventTargetNodeData(nodeType, parent)
		}
	}
}
