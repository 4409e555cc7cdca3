/*
 * Represents a reader view engine event as EngineEventData and reads it from JSON. parse defaults
 * the object type and requires the event type, and serialization is left entirely to the base
 * class.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

public open class ReaderViewEngineEventData
constructor(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT,
    type : EngineEventDataType
):
    EngineEventData(objectType, type)
{
    
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }
    
    companion object {
        fun parse(node: ObjectNode): ReaderViewEngineEventData {
            val objectTypeNode = node["objectType"]
            // The object type may be omitted and then defaults to READER_VIEW_ENGINE_EVENT,
            // matching the constructor default.
            val objectType = if (objectTypeNode != null) {
                EngineEventDataObjectType.parse(objectTypeNode)
            } else {
                EngineEventDataObjectType.READER_VIEW_ENGINE_EVENT
            }
            
            // The type key has no default, so parsing stops with IOException when it is missing.
            val typeNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing ReaderViewEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)
            
            return ReaderViewEngineEventData(
                objectType = objectType,
                type = type
            )
        }
    }
}
