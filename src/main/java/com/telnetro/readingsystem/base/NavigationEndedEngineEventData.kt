/*
 * Carries one NavigationAction alongside the parent event fields. serialize writes the parent's
 * fields and then navigationAction as a string, inside an object the caller opens. parse reverses
 * this: it requires type and navigationAction, and it defaults objectType to
 * NAVIGATION_ENDED_ENGINE_EVENT when the key is absent.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NavigationEndedEngineEventData (
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT,
    type: EngineEventDataType,
    
    val navigationAction: NavigationAction
) : ReaderViewEngineEventData(objectType, type)
 {
    
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        
        
        generator.writeFieldName("navigationAction")
        this.navigationAction.serialize(generator)
    }
    
    companion object {
        fun parse (node: ObjectNode): NavigationEndedEngineEventData {
            
            val objectTypeNode = node["objectType"]
            val objectType = objectTypeNode?.let { EngineEventDataObjectType.parse(objectTypeNode) } ?: EngineEventDataObjectType.NAVIGATION_ENDED_ENGINE_EVENT
            
            val typeNode: JsonNode = node["type"] ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'type'")
            val type = EngineEventDataType.parse(typeNode)    
            
            val navigationActionNode: JsonNode = node["navigationAction"] ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEventData: 'navigationAction'")
            // An unknown action string makes NavigationAction.parse throw, so the whole event
            // fails instead of yielding a partial object.
            val navigationAction = NavigationAction.parse(navigationActionNode)    
            

            return NavigationEndedEngineEventData(
                objectType = objectType, type = type, navigationAction = navigationAction
            )
        }
    }
}
