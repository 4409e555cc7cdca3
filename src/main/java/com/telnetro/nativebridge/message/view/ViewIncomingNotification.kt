/*
 * Defines the view notifications that cross the native bridge as JSON, one subclass per message
 * kind, each carrying its payload as typed fields. A subclass's serialize first lets the base
 * class write its part, then writes its own properties into the current JSON object; it neither
 * opens nor closes that enclosing object, so the caller must frame it. Each companion parse does
 * the reverse: it takes an already-read ObjectNode, requires every property to be present, and
 * hands nested objects to the payload type's own parse. Any missing or wrongly shaped property
 * ends parsing with an IOException and no partial result.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Each subclass fixes its type string through this constructor, so the type name always matches
 * the Kotlin class. Because the class is sealed, a when over a notification can list every case
 * without an else branch.
 */
sealed class ViewIncomingNotification(type: String) : NativeBridgeMessage(type) {
    /**
     * Writes no properties of its own and only forwards to the base class; subclasses reach the
     * base writer through this call before they add their fields.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Wraps a single engine event, stored under the "event" property as a nested object.
     */
    class ActiveGestureTypeChanged(
        val event: ActiveGestureTypeChangedEngineEventData
    ) : ViewIncomingNotification("IViewActiveGestureTypeChangedNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The payload's serialize runs between the start and end calls below, so everything it
            // writes lands inside "event". It must not close that object itself, because this
            // method writes the matching end.
            generator.writeFieldName("event")
            generator.writeStartObject()
            event.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ActiveGestureTypeChanged {
                // ObjectNode's get returns null only when the key is absent, and the elvis turns
                // that into an IOException. An explicit JSON null is a NullNode, not a Kotlin
                // null, so it passes this step and is rejected by the ObjectNode check below.
                val eventNode = node["event"]
                    ?: throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChanged: 'event'")
                if (eventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ActiveGestureTypeChangedEngineEventData. Actual: ${eventNode}")
                }
                // Only reached with a real JSON object, so the payload parser never sees a scalar,
                // array or null node.
                val event = ActiveGestureTypeChangedEngineEventData.parse(eventNode)

                return ActiveGestureTypeChanged(
                    event = event,
                )
            }
        }
    }

    /**
     * Reports a new view state snapshot together with four flags that say which parts of it
     * changed, plus the renderer id, which may be absent.
     */
    class ModelStateDataChanged(
        val viewData: ReaderViewStateData,
        val activeRendererId: Int?,
        val activeTransformChanged: Boolean,
        val readingPositionChanged: Boolean,
        val visiblePagesChanged: Boolean,
        val visibleRangeChanged: Boolean
    ) : ViewIncomingNotification("IViewModelStateDataChangedNotification") {
        /**
         * Properties are written in constructor order. Parse looks them up by name, so their order
         * in the JSON does not matter when reading.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("viewData")
            generator.writeStartObject()
            viewData.serialize(generator)
            generator.writeEndObject()
            // A null id is written as an explicit JSON null rather than left out, because parse
            // requires the "activeRendererId" key to exist. Leaving it out would make an object
            // written here fail to read back.
            if (activeRendererId != null) {
                generator.writeFieldName("activeRendererId")
                // The null check above smart-casts the Int? to Int, which selects the int overload
                // of writeNumber.
                generator.writeNumber(activeRendererId)
            } else {
                generator.writeNullField("activeRendererId")
            }
            generator.writeFieldName("activeTransformChanged")
            generator.writeBoolean(activeTransformChanged)
            generator.writeFieldName("readingPositionChanged")
            generator.writeBoolean(readingPositionChanged)
            generator.writeFieldName("visiblePagesChanged")
            generator.writeBoolean(visiblePagesChanged)
            generator.writeFieldName("visibleRangeChanged")
            generator.writeBoolean(visibleRangeChanged)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ModelStateDataChanged {
                val viewDataNode = node["viewData"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'viewData'")
                if (viewDataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewStateData. Actual: ${viewDataNode}")
                }
                // As with the other nested payloads, the view state is read only after its node
                // has been confirmed as an object.
                val viewData = ReaderViewStateData.parse(viewDataNode)
                val activeRendererIdNode = node["activeRendererId"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeRendererId'")
                // isNull separates an explicit JSON null, which becomes a Kotlin null, from other
                // values. asInt is lenient: 7 gives 7, the text "7" gives 7, and text such as
                // "abc" gives 0 instead of an error.
                val activeRendererId = if (activeRendererIdNode.isNull) null else activeRendererIdNode.asInt()
                val activeTransformChangedNode = node["activeTransformChanged"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeTransformChanged'")
                // The flags are not type-checked the way nested objects are. asBoolean maps true
                // to true, the number 1 to true, 0 to false, and the text "yes" to false, so a
                // malformed flag quietly reads as false.
                val activeTransformChanged = activeTransformChangedNode.asBoolean()
                val readingPositionChangedNode = node["readingPositionChanged"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'readingPositionChanged'")
                val readingPositionChanged = readingPositionChangedNode.asBoolean()
                val visiblePagesChangedNode = node["visiblePagesChanged"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesChanged'")
                val visiblePagesChanged = visiblePagesChangedNode.asBoolean()
                val visibleRangeChangedNode = node["visibleRangeChanged"]
                    ?: throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visibleRangeChanged'")
                // All four flags are required keys; a missing one throws even though asBoolean
                // would have given a default.
                val visibleRangeChanged = visibleRangeChangedNode.asBoolean()

                return ModelStateDataChanged(
                    viewData = viewData,
                    activeRendererId = activeRendererId,
                    activeTransformChanged = activeTransformChanged,
                    readingPositionChanged = readingPositionChanged,
                    visiblePagesChanged = visiblePagesChanged,
                    visibleRangeChanged = visibleRangeChanged,
                )
            }
        }
    }

    /**
     * Forwards a mouse event from the engine, stored under "mouseEngineEvent".
     */
    class MouseEngineEvent(
        val mouseEngineEvent: MouseEngineEventData
    ) : ViewIncomingNotification("IViewMouseEngineEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The property name here must match the key parse looks up below, or a written message
            // will not read back.
            generator.writeFieldName("mouseEngineEvent")
            generator.writeStartObject()
            mouseEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): MouseEngineEvent {
                // A missing key and a non-object value are reported with different messages, which
                // tells apart a missing field from a wrongly typed one.
                val mouseEngineEventNode = node["mouseEngineEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing MouseEngineEvent: 'mouseEngineEvent'")
                if (mouseEngineEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${mouseEngineEventNode}")
                }
                val mouseEngineEvent = MouseEngineEventData.parse(mouseEngineEventNode)

                return MouseEngineEvent(
                    mouseEngineEvent = mouseEngineEvent,
                )
            }
        }
    }

    /**
     * Carries the event that marks the end of a navigation, under "navigationEndedEvent". Its
     * layout matches the navigation-started notification except for the key and the payload type.
     */
    class NavigationEndedEngineEvent(
        val navigationEndedEvent: NavigationEndedEngineEventData
    ) : ViewIncomingNotification("IViewNavigationEndedEngineEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationEndedEvent")
            generator.writeStartObject()
            navigationEndedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationEndedEngineEvent {
                val navigationEndedEventNode = node["navigationEndedEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEvent: 'navigationEndedEvent'")
                if (navigationEndedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationEndedEngineEventData. Actual: ${navigationEndedEventNode}")
                }
                val navigationEndedEvent = NavigationEndedEngineEventData.parse(navigationEndedEventNode)

                return NavigationEndedEngineEvent(
                    navigationEndedEvent = navigationEndedEvent,
                )
            }
        }
    }

    /**
     * Carries a navigation intent from the engine under "navigationIntentEvent". Nothing here
     * links it to the started or ended notifications.
     */
    class NavigationIntent(
        val navigationIntentEvent: NavigationIntentEngineEventData
    ) : ViewIncomingNotification("IViewNavigationIntentNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The key is "navigationIntentEvent", not the class name. The serialize and parse in
            // this class must be changed together if it is ever renamed.
            generator.writeFieldName("navigationIntentEvent")
            generator.writeStartObject()
            navigationIntentEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationIntent {
                val navigationIntentEventNode = node["navigationIntentEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing NavigationIntent: 'navigationIntentEvent'")
                if (navigationIntentEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationIntentEngineEventData. Actual: ${navigationIntentEventNode}")
                }
                val navigationIntentEvent = NavigationIntentEngineEventData.parse(navigationIntentEventNode)

                return NavigationIntent(
                    navigationIntentEvent = navigationIntentEvent,
                )
            }
        }
    }

    /**
     * Carries the event that marks the start of a navigation, under "navigationStartedEvent".
     */
    class NavigationStartedEngineEvent(
        val navigationStartedEvent: NavigationStartedEngineEventData
    ) : ViewIncomingNotification("IViewNavigationStartedEngineEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("navigationStartedEvent")
            generator.writeStartObject()
            navigationStartedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): NavigationStartedEngineEvent {
                // Any other properties in the node are ignored; only this key is read.
                val navigationStartedEventNode = node["navigationStartedEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEvent: 'navigationStartedEvent'")
                if (navigationStartedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing NavigationStartedEngineEventData. Actual: ${navigationStartedEventNode}")
                }
                val navigationStartedEvent = NavigationStartedEngineEventData.parse(navigationStartedEventNode)

                return NavigationStartedEngineEvent(
                    navigationStartedEvent = navigationStartedEvent,
                )
            }
        }
    }

    /**
     * Delivers a finished page progression timeline under "pageProgressionTimeline".
     */
    class PageProgressionTimelineRecalculated(
        val pageProgressionTimeline: PageProgressionTimelineData
    ) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatedNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pageProgressionTimeline")
            generator.writeStartObject()
            pageProgressionTimeline.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculated {
                val pageProgressionTimelineNode = node["pageProgressionTimeline"]
                    ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculated: 'pageProgressionTimeline'")
                if (pageProgressionTimelineNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineData. Actual: ${pageProgressionTimelineNode}")
                }
                // The whole timeline object is handed to the payload parser; this class adds no
                // checks on its contents.
                val pageProgressionTimeline = PageProgressionTimelineData.parse(pageProgressionTimelineNode)

                return PageProgressionTimelineRecalculated(
                    pageProgressionTimeline = pageProgressionTimeline,
                )
            }
        }
    }

    /**
     * Reports how far a timeline recalculation has got, as a bare number instead of a nested
     * object. It is the only notification here whose payload is a scalar.
     */
    class PageProgressionTimelineRecalculating(
        val progress: Double
    ) : ViewIncomingNotification("IViewPageProgressionTimelineRecalculatingNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // No start or end object calls are needed here, because the progress value is a single
            // number written straight after its field name.
            generator.writeFieldName("progress")
            generator.writeNumber(progress)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineRecalculating {
                val progressNode = node["progress"]
                    ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculating: 'progress'")
                // No object check is done for a scalar; asDouble reads 0.5 as 0.5, the text "0.5"
                // as 0.5, and non-numeric text or a JSON null as 0.0. No range is enforced, so any
                // double passes through.
                val progress = progressNode.asDouble()

                return PageProgressionTimelineRecalculating(
                    progress = progress,
                )
            }
        }
    }

    /**
     * Carries the timeline range that is now visible, under "visibleRange".
     */
    class PageProgressionTimelineVisibleRangeChanged(
        val visibleRange: PageProgressionTimelineRangeData
    ) : ViewIncomingNotification("IViewPageProgressionTimelineVisibleRangeChangedNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("visibleRange")
            generator.writeStartObject()
            // The range payload writes its own properties inside the nested object that the
            // surrounding calls open and close.
            visibleRange.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PageProgressionTimelineVisibleRangeChanged {
                val visibleRangeNode = node["visibleRange"]
                    ?: throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineVisibleRangeChanged: 'visibleRange'")
                if (visibleRangeNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: ${visibleRangeNode}")
                }
                // Parse and serialize use the same "visibleRange" key, so an instance written by
                // this class reads back as an equal set of properties.
                val visibleRange = PageProgressionTimelineRangeData.parse(visibleRangeNode)

                return PageProgressionTimelineVisibleRangeChanged(
                    visibleRange = visibleRange,
                )
            }
        }
    }

    /**
     * Forwards a pointer event from the engine, under "pointerEngineEvent", alongside the separate
     * mouse notification.
     */
    class PointerEngineEvent(
        val pointerEngineEvent: PointerEngineEventData
    ) : ViewIncomingNotification("IViewPointerEngineEventNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pointerEngineEvent")
            generator.writeStartObject()
            pointerEngineEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): PointerEngineEvent {
                // The key matches the property name used in serialize above; the error message
                // names both the class and the missing key for tracing.
                val pointerEngineEventNode = node["pointerEngineEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing PointerEngineEvent: 'pointerEngineEvent'")
                if (pointerEngineEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PointerEngineEventData. Actual: ${pointerEngineEventNode}")
                }
                val pointerEngineEvent = PointerEngineEventData.parse(pointerEngineEventNode)

                return PointerEngineEvent(
                    pointerEngineEvent = pointerEngineEvent,
                )
            }
        }
    }

    /**
     * Reports a change of selection from the engine, under "selectionChangedEvent".
     */
    class SelectionChanged(
        val selectionChangedEvent: SelectionChangedEngineEventData
    ) : ViewIncomingNotification("IViewSelectionChangedNotification") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // As in every nested-payload subclass, the base class writes its part before this
            // field, so base output always comes before the payload in the JSON.
            generator.writeFieldName("selectionChangedEvent")
            generator.writeStartObject()
            selectionChangedEvent.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): SelectionChanged {
                // A missing key throws here before any payload parsing starts, so no
                // SelectionChanged exists without a parsed selection event.
                val selectionChangedEventNode = node["selectionChangedEvent"]
                    ?: throw IOException("JsonParser: Property missing when parsing SelectionChanged: 'selectionChangedEvent'")
                if (selectionChangedEventNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SelectionChangedEngineEventData. Actual: ${selectionChangedEventNode}")
                }
                // Errors raised inside the payload parser are not caught and reach the caller of
                // this parse unchanged.
                val selectionChangedEvent = SelectionChangedEngineEventData.parse(selectionChangedEventNode)

                return SelectionChanged(
                    selectionChangedEvent = selectionChangedEvent,
                )
            }
        }
    }
}
