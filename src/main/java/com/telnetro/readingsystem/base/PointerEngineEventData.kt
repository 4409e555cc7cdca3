/*
 * Represents a pointer event as a mouse event with three extra fields, isPrimary, pointerId and
 * pointerType, and converts it to and from JSON. serialize extends MouseEngineEventData.serialize
 * by appending the extra fields after the inherited ones. parse reads every field from a Jackson
 * object, inherited ones included, and passes them all to the constructor. Every property except
 * objectType is required, so serialize and parse must stay in step with the superclass field list.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The inherited fields are plain constructor parameters forwarded to MouseEngineEventData; only
 * the last three are properties declared here. objectType defaults to POINTER_ENGINE_EVENT, so
 * callers can omit it.
 */
class PointerEngineEventData(
	objectType: EngineEventDataObjectType = EngineEventDataObjectType.POINTER_ENGINE_EVENT,
	type: EngineEventDataType,
	clientX: Double,
	clientY: Double,
	ctrlKey: Boolean,
	mediaResource: EngineEventMediaResourceData?,
	metaKey: Boolean,
	pageX: Double,
	pageY: Double,
	readerDocumentEventState: ReaderDocumentEventState,
	relativeClientX: Double,
	relativeClientY: Double,
	relativeScreenX: Double,
	relativeScreenY: Double,
	screenX: Double,
	screenY: Double,
	target: EngineEventTargetData?,
	userGenerated: Boolean,
	val isPrimary: Boolean,
	val pointerId: Int,
	val pointerType: String,
): MouseEngineEventData(
	objectType = objectType,
	type = type,
	clientX = clientX,
	clientY = clientY,
	ctrlKey = ctrlKey,
	mediaResource = mediaResource,
	metaKey = metaKey,
	pageX = pageX,
	pageY = pageY,
	readerDocumentEventState = readerDocumentEventState,
	relativeClientX = relativeClientX,
	relativeClientY = relativeClientY,
	relativeScreenX = relativeScreenX,
	relativeScreenY = relativeScreenY,
	screenX = screenX,
	screenY = screenY,
	target = target,
	userGenerated = userGenerated
) {

	/**
	 * Calling super first places the inherited fields before the pointer fields in the output.
	 * This method writes fields without opening or closing an object, so the caller must do both.
	 */
	@Throws(IOException::class)
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("isPrimary");
		generator.writeBoolean(isPrimary);
		generator.writeFieldName("pointerId");
		generator.writeNumber(pointerId);
		generator.writeFieldName("pointerType");
		generator.writeString(pointerType);

	}

	companion object {
		@Throws(IOException::class)
		fun parse(node: ObjectNode): PointerEngineEventData {
			// objectType is the only optional key; when it is absent, the POINTER_ENGINE_EVENT
			// default is used, which matches the constructor.
			val objectTypeNode = node.get("objectType")
			val objectType = if (objectTypeNode == null) EngineEventDataObjectType.POINTER_ENGINE_EVENT else EngineEventDataObjectType.parse(objectTypeNode);
			val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'type'");
			val type = EngineEventDataType.parse(typeNode);
			// asDouble also converts numeric text, so "12.5" becomes 12.5. For values it cannot
			// convert it returns 0.0 rather than throwing.
			val clientXNode = node.get("clientX") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientX'");
			val clientX = clientXNode.asDouble();
			val clientYNode = node.get("clientY") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'clientY'");
			val clientY = clientYNode.asDouble();
			// asBoolean likewise accepts the text "true" and yields false for values it cannot
			// read as a boolean.
			val ctrlKeyNode = node.get("ctrlKey") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'ctrlKey'");
			val ctrlKey = ctrlKeyNode.asBoolean();
			// The key must be present, but its value may be JSON null, which gives a null
			// mediaResource; any other value that is not an object throws.
			val mediaResourceNode = node.get("mediaResource") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'mediaResource'");
			val mediaResource = if (mediaResourceNode.isNull) null else if (mediaResourceNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: " + mediaResourceNode) else EngineEventMediaResourceData.parse(mediaResourceNode);
			val metaKeyNode = node.get("metaKey") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'metaKey'");
			val metaKey = metaKeyNode.asBoolean();
			val pageXNode = node.get("pageX") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageX'");
			val pageX = pageXNode.asDouble();
			val pageYNode = node.get("pageY") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pageY'");
			val pageY = pageYNode.asDouble();
			val readerDocumentEventStateNode = node.get("readerDocumentEventState") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'readerDocumentEventState'");
			val readerDocumentEventState = ReaderDocumentEventState.parse(readerDocumentEventStateNode);
			val relativeClientXNode = node.get("relativeClientX") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientX'");
			val relativeClientX = relativeClientXNode.asDouble();
			val relativeClientYNode = node.get("relativeClientY") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeClientY'");
			val relativeClientY = relativeClientYNode.asDouble();
			val relativeScreenXNode = node.get("relativeScreenX") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenX'");
			val relativeScreenX = relativeScreenXNode.asDouble();
			val relativeScreenYNode = node.get("relativeScreenY") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'relativeScreenY'");
			val relativeScreenY = relativeScreenYNode.asDouble();
			val screenXNode = node.get("screenX") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenX'");
			val screenX = screenXNode.asDouble();
			val screenYNode = node.get("screenY") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'screenY'");
			val screenY = screenYNode.asDouble();
			val targetNode = node.get("target") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'target'");
			// target follows the same null rule, then picks its parser by the target's own
			// objectType. ENGINE_EVENT_TARGET gives an EngineEventTargetData,
			// SYNC_MEDIA_SEGMENT_TARGET gives a SyncMediaSegmentTargetData, and any other string
			// throws IOException.
			val target = if (targetNode.isNull) null else if (targetNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: " + targetNode) else {
				val objectTypeValue : String = targetNode.get("objectType").asText();
				when(objectTypeValue) {
					"ENGINE_EVENT_TARGET" -> EngineEventTargetData.parse( targetNode)
					"SYNC_MEDIA_SEGMENT_TARGET" -> SyncMediaSegmentTargetData.parse( targetNode)
					else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '" + objectTypeValue + "'")
				}
			}
			val userGeneratedNode = node.get("userGenerated") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'userGenerated'");
			val userGenerated = userGeneratedNode.asBoolean();
			// The three pointer fields are read last, in the order serialize writes them, though
			// lookup by name makes that order irrelevant to parsing.
			val isPrimaryNode = node.get("isPrimary") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'isPrimary'");
			val isPrimary = isPrimaryNode.asBoolean();
			// asInt truncates fractional numbers, so 2.7 becomes 2.
			val pointerIdNode = node.get("pointerId") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerId'");
			val pointerId = pointerIdNode.asInt();
			// pointerType is kept as free text; asText on a node that is not text returns its
			// textual form, so the number 3 becomes "3" rather than an error.
			val pointerTypeNode = node.get("pointerType") ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEventData: 'pointerType'");
			val pointerType = pointerTypeNode.asText();


			// Named arguments keep each parsed value matched to its parameter across the long run
			// of Double and Boolean fields.
			return PointerEngineEventData(
				objectType = objectType,
				type = type,
				clientX = clientX,
				clientY = clientY,
				ctrlKey = ctrlKey,
				mediaResource = mediaResource,
				metaKey = metaKey,
				pageX = pageX,
				pageY = pageY,
				readerDocumentEventState = readerDocumentEventState,
				relativeClientX = relativeClientX,
				relativeClientY = relativeClientY,
				relativeScreenX = relativeScreenX,
				relativeScreenY = relativeScreenY,
				screenX = screenX,
				screenY = screenY,
				target = target,
				userGenerated = userGenerated,
				isPrimary = isPrimary,
				pointerId = pointerId,
				pointerType = pointerType,
			)
		}
	}
}
