/*
 * Carries a navigation-intent event: a reader-view event with a locator, an optional spine index
 * and an optional mouse event that caused it. serialize and parse convert it to and from Jackson
 * JSON. serialize adds its fields after the base class's own, inside an object the caller has
 * already opened. parse rebuilds the instance from an ObjectNode. Both sides use the same key
 * names. Nulls are written as explicit JSON nulls because parse requires every key except
 * objectType to be present.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NavigationIntentEngineEventData(
        objectType: EngineEventDataObjectType = EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT,
        type: EngineEventDataType,
        val internalNavigation: Boolean,
        val locator: SimpleLocatorData,
        val readerDocumentIndexInSpine: Int?,
        val relatedEvent: MouseEngineEventData?
) : ReaderViewEngineEventData (objectType, type) {

    /**
     * Writes only field and value pairs, and the caller owns the enclosing writeStartObject and
     * writeEndObject. That is why the nested locator and relatedEvent are wrapped in object braces
     * by hand here.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("internalNavigation")
        generator.writeBoolean(internalNavigation)
        generator.writeFieldName("locator")
        generator.writeStartObject()
        locator.serialize(generator)
        generator.writeEndObject()
        // An explicit null is written instead of leaving the key out, because parse throws when
        // this key is absent.
        if (readerDocumentIndexInSpine != null) {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(readerDocumentIndexInSpine);
        } else {
            generator.writeNullField("readerDocumentIndexInSpine")
        }
        if (relatedEvent != null) {
            generator.writeFieldName("relatedEvent")
            generator.writeStartObject()
            relatedEvent.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("relatedEvent")
        }
    }

    companion object {
        fun parse(node: ObjectNode): NavigationIntentEngineEventData {
            val objectTypeNode = node.get("objectType")
            // A missing objectType falls back to this class's own kind. A present one is parsed
            // and kept as is, even if it names another kind.
            val objectType: EngineEventDataObjectType = if (objectTypeNode == null) {
                EngineEventDataObjectType.NAVIGATION_INTENT_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectTypeNode)
            }
            val typeNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'type'")
            val type: EngineEventDataType = EngineEventDataType.parse(typeNode)
            val internalNavigationNode = node.get("internalNavigation") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'internalNavigation'")
            val internalNavigation: Boolean = internalNavigationNode.asBoolean()
            val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'locator'")
            if (locatorNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode}") }
            val locator: SimpleLocatorData = SimpleLocatorData.parse(locatorNode)
            val readerDocumentIndexInSpineNode = node.get("readerDocumentIndexInSpine") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'readerDocumentIndexInSpine'")
            // The key must exist but may hold null: {"readerDocumentIndexInSpine": null} gives
            // null, while 3 gives 3. Jackson's asInt turns a value it cannot convert into 0.
            val readerDocumentIndexInSpine: Int? = if (readerDocumentIndexInSpineNode.isNull) null else readerDocumentIndexInSpineNode.asInt()
            val relatedEventNode = node.get("relatedEvent") ?: throw IOException("JsonParser: Property missing when parsing NavigationIntentEngineEventData: 'relatedEvent'")
            val relatedEvent: MouseEngineEventData?
            if (relatedEventNode.isNull) {
                relatedEvent = null
            } else {
                if (relatedEventNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${relatedEventNode}") }
                relatedEvent = MouseEngineEventData.parse(relatedEventNode)
            }
            return NavigationIntentEngineEventData(
                    objectType = objectType,
                    type = type,
                    internalNavigation = internalNavigation,
                    locator = locator,
                    readerDocumentIndexInSpine = readerDocumentIndexInSpine,
                    relatedEvent = relatedEvent
            )
        }
    }
}
