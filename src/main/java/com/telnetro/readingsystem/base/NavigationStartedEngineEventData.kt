/*
 * Carries a navigation-started event for the reader view, three fields on top of the base event
 * data, and maps it to and from Jackson JSON. serialize appends its fields after the base class's
 * own, inside an object the caller has opened. parse reads them back from an ObjectNode, and only
 * objectType may be missing.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NavigationStartedEngineEventData(
        objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT,
        type: EngineEventDataType,
        val dueToRenderingConfigChanged: Boolean,
        val navigationAction: NavigationAction,
        val replacedOngoingNavigation: Boolean
) : ReaderViewEngineEventData (objectType, type) {

    /**
     * Relies on the caller to open and close the surrounding JSON object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("dueToRenderingConfigChanged")
        generator.writeBoolean(dueToRenderingConfigChanged)
        // NavigationAction writes its own value right after the field name, with no object braces
        // added here, unlike the locator in NavigationIntentEngineEventData.
        generator.writeFieldName("navigationAction")
        navigationAction.serialize(generator)
        generator.writeFieldName("replacedOngoingNavigation")
        generator.writeBoolean(replacedOngoingNavigation)
    }

    companion object {
        fun parse(node: ObjectNode): NavigationStartedEngineEventData {
            val objectTypeNode = node.get("objectType")
            // An absent objectType defaults to this class's kind, the same as the constructor
            // default.
            val objectType: EngineEventDataObjectType = if (objectTypeNode == null) {
                EngineEventDataObjectType.NAVIGATION_STARTED_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectTypeNode)
            }
            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'type'")
            val type: EngineEventDataType = EngineEventDataType.parse(typeNode)
            val dueToRenderingConfigChangedNode = node.get("dueToRenderingConfigChanged") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'dueToRenderingConfigChanged'")
            // Jackson's asBoolean gives false for values it cannot read as a boolean, so a
            // malformed flag parses as false rather than failing.
            val dueToRenderingConfigChanged: Boolean = dueToRenderingConfigChangedNode.asBoolean()
            val navigationActionNode = node.get("navigationAction") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'navigationAction'")
            // The raw node goes to NavigationAction.parse without an ObjectNode check, which
            // matches serialize writing it without object braces.
            val navigationAction: NavigationAction = NavigationAction.parse(navigationActionNode)
            val replacedOngoingNavigationNode = node.get("replacedOngoingNavigation") ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEventData: 'replacedOngoingNavigation'")
            val replacedOngoingNavigation: Boolean = replacedOngoingNavigationNode.asBoolean()
            return NavigationStartedEngineEventData(
                    objectType = objectType,
                    type = type,
                    dueToRenderingConfigChanged = dueToRenderingConfigChanged,
                    navigationAction = navigationAction,
                    replacedOngoingNavigation = replacedOngoingNavigation
            )
        }
    }
}
