/*
 * Defines three notification messages about view annotations on an annotation layer, each carrying
 * a layer id and an annotation id plus either a visibility flag or a mouse event. Each subclass
 * passes its own type string to NativeBridgeMessage and converts to and from JSON: a companion
 * parse reads required fields from an ObjectNode, and serialize lets the base class write first,
 * then appends its own fields. Serialize writes fields only, not the braces around them, so the
 * caller must open the enclosing object beforehand and close it afterwards, as the nested
 * mouse-event code does itself.
 */
package com.telnetro.nativebridge.message.annotationlayer

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Serialize only delegates, so a subclass's super.serialize call reaches NativeBridgeMessage
 * through this class.
 */
abstract class AnnotationLayerIncomingNotification(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Reports whether one view annotation of a layer is currently in view.
     */
    class ViewAnnotationInView(val layerId: Int, val viewAnnotationId: Int, val inView: Boolean) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationInViewNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationInView {

                // Parse property 'layerId'
                val layerIdNode = node["layerId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'layerId'")
                // Only an absent key raises an error; a present JSON null or non-numeric value
                // passes the check and Jackson's asInt turns it into 0, while numeric text such as
                // "7" becomes 7.
                val layerId = layerIdNode.asInt()

                // Parse property 'viewAnnotationId'
                val viewAnnotationIdNode = node["viewAnnotationId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'viewAnnotationId'")
                val viewAnnotationId = viewAnnotationIdNode.asInt()

                // Parse property 'inView'
                val inViewNode = node["inView"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationInView: 'inView'")
                // asBoolean does not reject mismatched types: a non-boolean value such as "abc"
                // yields false instead of an error.
                val inView = inViewNode.asBoolean()

                return ViewAnnotationInView(layerId, viewAnnotationId, inView)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            // The base fields are written first, so the output order is the base fields, then
            // layerId, viewAnnotationId and inView, matching the names parse looks up.
            super.serialize(generator)

            // Serialize property 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)

            // Serialize property 'viewAnnotationId'
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)

            // Serialize property 'inView'
            generator.writeFieldName("inView")
            generator.writeBoolean(inView)
        }
    }

    /**
     * Carries the mouse event data of a click on a view annotation.
     */
    class ViewAnnotationClickEvent(val layerId: Int, val viewAnnotationId: Int, val clickEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationClickEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationClickEvent {

                // Parse property 'layerId'
                val layerIdNode = node["layerId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'layerId'")
                val layerId = layerIdNode.asInt()

                // Parse property 'viewAnnotationId'
                val viewAnnotationIdNode = node["viewAnnotationId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'viewAnnotationId'")
                val viewAnnotationId = viewAnnotationIdNode.asInt()

                // Parse property 'clickEvent'
                val clickEventNode = node["clickEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationClickEvent: 'clickEvent'")

                val clickEvent: MouseEngineEventData
                // The event must be a JSON object; an array, scalar or null node is rejected with
                // an IOException whose message includes the node's text.
                if (clickEventNode is ObjectNode) {
                    clickEvent = MouseEngineEventData.parse(clickEventNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $clickEventNode")
                }

                return ViewAnnotationClickEvent(layerId, viewAnnotationId, clickEvent)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Serialize property 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)

            // Serialize property 'viewAnnotationId'
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)

            // Serialize property 'clickEvent'
            run {
                // The field name comes first and the nested call only writes fields, so the start
                // and end object calls around it are what make clickEvent a nested object and not
                // loose fields in the outer one.
                generator.writeFieldName("clickEvent")
                generator.writeStartObject()
                clickEvent.serialize(generator)
                generator.writeEndObject()

            }
        }
    }

    /**
     * Has the same layout as the click variant, with the event stored under contextMenuEvent and a
     * different type string.
     */
    class ViewAnnotationContextMenuEvent(val layerId: Int, val viewAnnotationId: Int, val contextMenuEvent: MouseEngineEventData) : AnnotationLayerIncomingNotification("IAnnotationLayerViewAnnotationContextMenuEventNotification") {
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ViewAnnotationContextMenuEvent {

                // Parse property 'layerId'
                val layerIdNode = node["layerId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'layerId'")
                val layerId = layerIdNode.asInt()

                // Parse property 'viewAnnotationId'
                val viewAnnotationIdNode = node["viewAnnotationId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'viewAnnotationId'")
                val viewAnnotationId = viewAnnotationIdNode.asInt()

                // Parse property 'contextMenuEvent'
                val contextMenuEventNode = node["contextMenuEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing ViewAnnotationContextMenuEvent: 'contextMenuEvent'")

                val contextMenuEvent: MouseEngineEventData
                // A null or non-object node fails here the same way as in the click variant.
                if (contextMenuEventNode is ObjectNode) {
                    contextMenuEvent = MouseEngineEventData.parse(contextMenuEventNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $contextMenuEventNode")
                }

                return ViewAnnotationContextMenuEvent(layerId, viewAnnotationId, contextMenuEvent)
            }
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Serialize property 'layerId'
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)

            // Serialize property 'viewAnnotationId'
            generator.writeFieldName("viewAnnotationId")
            generator.writeNumber(viewAnnotationId)

            // Serialize property 'contextMenuEvent'
            run {
                // The object is opened and closed around the nested call for the same reason as in
                // the click variant; without them the event fields would land in the outer object
                // and parse would then fail to find contextMenuEvent.
                generator.writeFieldName("contextMenuEvent")
                generator.writeStartObject()
                contextMenuEvent.serialize(generator)
                generator.writeEndObject()

            }
        }
    }
}
