/*
 * Converts an engine event target (optional locator, media type, optional XML element node data,
 * object type and optional spine index) to and from Jackson JSON. serialize writes the fields into
 * an object the caller has already opened and hands nested objects to their own serialize methods.
 * parse reads the same keys back from an ObjectNode and hands nested objects to their own parse
 * methods. Nullable fields are written as explicit JSON nulls, because parse requires every key
 * except objectType to be present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class EngineEventTargetData(
	val locator: SimpleLocatorData?,
	val mediaType: String,
	val nodeData: EngineEventTargetXmlElementNodeData?,
	val objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.ENGINE_EVENT_TARGET,
	val readerDocumentIndexInSpine: Int?,
) {
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		// Copied to a local so the null check smart-casts it; nodeData and the spine index below
		// use the same pattern.
		val locator = locator
		if (locator != null) {
			generator.writeFieldName("locator")
			// The nested serializer writes only fields, so the braces around it are opened and
			// closed here.
			generator.writeStartObject()
			locator.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("locator")
		}
		generator.writeFieldName("mediaType")
		generator.writeString(mediaType)
		val nodeData = nodeData
		if (nodeData != null) {
			generator.writeFieldName("nodeData")
			generator.writeStartObject()
			nodeData.serialize(generator)
			generator.writeEndObject()
		} else {
			generator.writeNullField("nodeData")
		}
		generator.writeFieldName("objectType")
		objectType.serialize(generator)
		val readerDocumentIndexInSpine = readerDocumentIndexInSpine
		if (readerDocumentIndexInSpine != null) {
			generator.writeFieldName("readerDocumentIndexInSpine")
			generator.writeNumber(readerDocumentIndexInSpine)
		} else {
			generator.writeNullField("readerDocumentIndexInSpine")
		}
	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): EngineEventTargetData {
			// A missing key is an error, but a present JSON null is accepted and gives a null
			// locator; any other non-object value throws.
			val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'locator'")
			val locator: SimpleLocatorData? = if (locatorNode.isNull) {
				null
			} else if (locatorNode is ObjectNode) {
				SimpleLocatorData.parse(locatorNode)
			} else {
				throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
			}
			val mediaTypeNode = node.get("mediaType") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'mediaType'")
			val mediaType = mediaTypeNode.asText()
			val nodeDataNode = node.get("nodeData") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'nodeData'")
			val nodeData: EngineEventTargetXmlElementNodeData? = if (nodeDataNode.isNull) {
				null
			} else if (nodeDataNode is ObjectNode) {
				EngineEventTargetXmlElementNodeData.parse(nodeDataNode)
			} else {
				throw IOException("JsonParser: Expected an object when parsing EngineEventTargetXmlElementNodeData. Actual: $nodeDataNode")
			}
			// Only an absent key falls back to the default; a present value goes to
			// EngineEventTargetObjectType.parse, which throws unless its text matches a constant.
			val objectTypeNode = node.get("objectType")
			val objectType = if (objectTypeNode == null) {
				// The object field was not found so the default value is used.
				EngineEventTargetObjectType.ENGINE_EVENT_TARGET
			} else {
				EngineEventTargetObjectType.parse(objectTypeNode)
			}
			val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing EngineEventTargetData: 'readerDocumentIndexInSpine'")
			val readerDocumentIndexInSpine = if (readerDocumentIndexInSpineNode.isNull) {
				null
			} else {
				// asInt converts numeric text such as "3" to 3, and text it cannot read becomes 0.
				readerDocumentIndexInSpineNode.asInt()
			}
			return EngineEventTargetData(locator, mediaType, nodeData, objectType, readerDocumentIndexInSpine)
		}
	}
}
