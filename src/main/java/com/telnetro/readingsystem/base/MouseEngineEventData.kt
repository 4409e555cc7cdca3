/*
 * Converts a mouse event payload between JSON and a typed object that adds sixteen fields to those
 * the parent class handles. serialize writes the parent's fields first, then each of its own
 * fields in a fixed order, and hands nested values to their own serialize methods. The companion
 * parse reads an ObjectNode back and throws IOException at the first required key that is absent.
 * Both nullable fields are written as explicit JSON nulls, which is why parse can require their
 * keys to exist. The caller opens and closes the surrounding JSON object around serialize.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The class is open, so subclasses can reuse these fields. objectType defaults to
 * MOUSE_ENGINE_EVENT but is passed to the parent unchanged, so a subclass can supply its own tag.
 */
open class MouseEngineEventData (
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.MOUSE_ENGINE_EVENT,
    type: EngineEventDataType,
    
    val clientX: Double,
    
    val clientY: Double,
    
    val ctrlKey: Boolean,
    
    val mediaResource: EngineEventMediaResourceData?,
    
    val metaKey: Boolean,
    
    val pageX: Double,
    
    val pageY: Double,
    
    val readerDocumentEventState: ReaderDocumentEventState,
    
    val relativeClientX: Double,
    
    val relativeClientY: Double,
    
    val relativeScreenX: Double,
    
    val relativeScreenY: Double,
    
    val screenX: Double,
    
    val screenY: Double,
    
    val target: EngineEventTargetData?,
    
    val userGenerated: Boolean
) : ReaderViewEngineEventData(objectType, type)
 {
    
    /**
     * Writes only name/value pairs, so it must run inside an object the caller has already
     * started. super.serialize runs first so that the parent's fields come first in the output.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        
        
        generator.writeFieldName("clientX")
        generator.writeNumber(this.clientX)
    
        generator.writeFieldName("clientY")
        generator.writeNumber(this.clientY)
    
        generator.writeFieldName("ctrlKey")
        generator.writeBoolean(this.ctrlKey)
    
        // The nested object is wrapped here because its serialize, like this one, writes only
        // fields. A null value becomes an explicit "mediaResource": null rather than a missing
        // key, which matches parse, since parse rejects a missing key.
        if (this.mediaResource != null) {
            generator.writeFieldName("mediaResource")
            generator.writeStartObject()
            this.mediaResource.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("mediaResource")
        }
    
        generator.writeFieldName("metaKey")
        generator.writeBoolean(this.metaKey)
    
        generator.writeFieldName("pageX")
        generator.writeNumber(this.pageX)
    
        generator.writeFieldName("pageY")
        generator.writeNumber(this.pageY)
    
        // Unlike the two nested objects, this value gets no start/end object around it, so its own
        // serialize must emit a complete JSON value.
        generator.writeFieldName("readerDocumentEventState")
        this.readerDocumentEventState.serialize(generator)
    
        generator.writeFieldName("relativeClientX")
        generator.writeNumber(this.relativeClientX)
    
        generator.writeFieldName("relativeClientY")
        generator.writeNumber(this.relativeClientY)
    
        generator.writeFieldName("relativeScreenX")
        generator.writeNumber(this.relativeScreenX)
    
        generator.writeFieldName("relativeScreenY")
        generator.writeNumber(this.relativeScreenY)
    
        generator.writeFieldName("screenX")
        generator.writeNumber(this.screenX)
    
        generator.writeFieldName("screenY")
        generator.writeNumber(this.screenY)
    
        // Follows the same wrapping and explicit-null rule as mediaResource. The target's own
        // serialize decides which fields to write for whatever target object it holds.
        if (this.target != null) {
            generator.writeFieldName("target")
            generator.writeStartObject()
            this.target.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("target")
        }
    
        generator.writeFieldName("userGenerated")
        generator.writeBoolean(this.userGenerated)
    }
    
    companion object {
        /**
         * Reads the properties in the same order that serialize writes them. Only objectType may
         * be absent; every other key must exist even when its value is null, and the first missing
         * key aborts with an IOException that names it.
         */
        fun parse (node: ObjectNode): MouseEngineEventData {
            
            val objectTypeNode = node["objectType"]
            // An absent objectType falls back to MOUSE_ENGINE_EVENT, so input written without the
            // tag still parses.
            val objectType = objectTypeNode?.let { EngineEventDataObjectType.parse(objectTypeNode) } ?: EngineEventDataObjectType.MOUSE_ENGINE_EVENT
            
            val typeNode: JsonNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)    
            
            val clientXNode: JsonNode = node["clientX"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientX'")
            // asDouble is Jackson's lenient conversion: a numeric string such as "12.5" gives
            // 12.5, and a node it can't read as a number gives 0.0 instead of failing. asBoolean,
            // used for the flags, is lenient in the same way and returns false for values it can't
            // read as true.
            val clientX = clientXNode.asDouble()
            
            val clientYNode: JsonNode = node["clientY"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'clientY'")
            val clientY = clientYNode.asDouble()
            
            val ctrlKeyNode: JsonNode = node["ctrlKey"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'ctrlKey'")
            val ctrlKey = ctrlKeyNode.asBoolean()
            
            val mediaResourceNode: JsonNode = node["mediaResource"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'mediaResource'")
            // JSON null becomes a Kotlin null; any other value that is not an object, such as a
            // string or an array, is rejected.
            val mediaResource = if(mediaResourceNode.isNull) {
                null
            } else {
                if (mediaResourceNode is ObjectNode) {
                    EngineEventMediaResourceData.parse(mediaResourceNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventMediaResourceData. Actual: $mediaResourceNode")
                }
            }
            
            val metaKeyNode: JsonNode = node["metaKey"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'metaKey'")
            val metaKey = metaKeyNode.asBoolean()
            
            val pageXNode: JsonNode = node["pageX"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageX'")
            val pageX = pageXNode.asDouble()
            
            val pageYNode: JsonNode = node["pageY"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'pageY'")
            val pageY = pageYNode.asDouble()
            
            val readerDocumentEventStateNode: JsonNode = node["readerDocumentEventState"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'readerDocumentEventState'")
            // This node is passed on whatever its JSON kind, so any type check is left to
            // ReaderDocumentEventState.parse.
            val readerDocumentEventState = ReaderDocumentEventState.parse(readerDocumentEventStateNode)    
            
            val relativeClientXNode: JsonNode = node["relativeClientX"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientX'")
            val relativeClientX = relativeClientXNode.asDouble()
            
            val relativeClientYNode: JsonNode = node["relativeClientY"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeClientY'")
            val relativeClientY = relativeClientYNode.asDouble()
            
            val relativeScreenXNode: JsonNode = node["relativeScreenX"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenX'")
            val relativeScreenX = relativeScreenXNode.asDouble()
            
            val relativeScreenYNode: JsonNode = node["relativeScreenY"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'relativeScreenY'")
            val relativeScreenY = relativeScreenYNode.asDouble()
            
            val screenXNode: JsonNode = node["screenX"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenX'")
            val screenX = screenXNode.asDouble()
            
            val screenYNode: JsonNode = node["screenY"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'screenY'")
            val screenY = screenYNode.asDouble()
            
            val targetNode: JsonNode = node["target"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'target'")
            val target = if(targetNode.isNull) {
                null
            } else {
                if (targetNode is ObjectNode) {
                    // The target is polymorphic, and its objectType string picks the parser. For
                    // example, {"objectType":"SYNC_MEDIA_SEGMENT_TARGET", ...} goes to
                    // SyncMediaSegmentTargetData.parse, and any string other than the two listed
                    // throws. A new target kind needs a branch here.
                    val targetThisSubtype = targetNode["objectType"].asText()
                    when(targetThisSubtype) {
                        "ENGINE_EVENT_TARGET" -> EngineEventTargetData.parse(targetNode)
                        "SYNC_MEDIA_SEGMENT_TARGET" -> SyncMediaSegmentTargetData.parse(targetNode)
                        else -> throw IOException("JsonParser: Unknown subtype value when parsing EngineEventTargetData: '$targetThisSubtype'")
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing EngineEventTargetData. Actual: $targetNode")
                }
            }
            
            val userGeneratedNode: JsonNode = node["userGenerated"] ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEventData: 'userGenerated'")
            val userGenerated = userGeneratedNode.asBoolean()
            

            // Named arguments tie each parsed value to its parameter, because many parameters
            // share the Double type and would be easy to swap by position.
            return MouseEngineEventData(
                objectType = objectType, type = type, clientX = clientX, clientY = clientY, ctrlKey = ctrlKey, mediaResource = mediaResource, metaKey = metaKey, pageX = pageX, pageY = pageY, readerDocumentEventState = readerDocumentEventState, relativeClientX = relativeClientX, relativeClientY = relativeClientY, relativeScreenX = relativeScreenX, relativeScreenY = relativeScreenY, screenX = screenX, screenY = screenY, target = target, userGenerated = userGenerated
            )
        }
    }
}
