/*
 * Defines the requests sent out of the native bridge to drive a reading-system view: jumps to a
 * locator or the start, page turns, focus, transforms, locator and position lookups, and zooms.
 * Each subclass gives its own type string to the base message and writes its payload with a
 * Jackson streaming generator after the base output. The matching companion parse rebuilds the
 * same subclass from an already-read tree node, checking each payload field before handing nested
 * objects to their own parse. Nested values follow one convention: this code opens and closes
 * their JSON object, and their serialize writes only the fields inside it.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.TransformData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

sealed class ViewOutgoingRequest(type: String) : NativeBridgeMessage(type) {
    /**
     * Adds nothing of its own, so a subclass's super call lands on the base message output before
     * any payload field is written.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class GoTo(val locator: SimpleLocatorData) : ViewOutgoingRequest("IViewGoToRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            // Runs before the payload fields, so the base output comes first inside the enclosing
            // object, which the caller must already have opened.
            super.serialize(generator)
            generator.writeFieldName("locator")
            // The locator's serialize writes only its fields, so this start and the matching end
            // give it its own nested object under "locator".
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): GoTo {
                var locatorNode = node.get("locator")
                // A missing key makes node.get return null, which is rejected here rather than
                // passed on.
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing GoTo: 'locator'")
                }

                // A present but non-object value, such as a string or array, fails here before
                // SimpleLocatorData.parse sees it.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode.toString()}")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return GoTo(locator)
            }
        }
    }

    class GoToStart : ViewOutgoingRequest("IViewGoToStartRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            /**
             * Takes no payload, so the node is ignored and any extra fields in it are dropped.
             */
            fun parse(node: ObjectNode): GoToStart {
                return GoToStart()
            }
        }
    }

    class Next : ViewOutgoingRequest("IViewNextRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            /**
             * Same as GoToStart, only the type string differs.
             */
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }
    }

    class Previous : ViewOutgoingRequest("IViewPreviousRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }
        companion object {
            /**
             * Same as GoToStart, only the type string differs.
             */
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }
    }

    class FocusOnReadingPosition(val options: FocusOnReadingPositionOptions) : ViewOutgoingRequest("IViewFocusOnReadingPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            // Same open-and-close convention as GoTo, here for the options object.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                var optionsNode = node.get("options")
                if (optionsNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FocusOnReadingPosition: 'options'")
                }

                if (optionsNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing FocusOnReadingPositionOptions. Actual: ${optionsNode.toString()}")
                }

                val options = FocusOnReadingPositionOptions.parse(optionsNode)

                return FocusOnReadingPosition(options)
            }
        }
    }

    class ApplyTransform(val transformData: TransformData?) : ViewOutgoingRequest("IViewApplyTransformRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // A null transform is written as an explicit JSON null instead of being left out,
            // because parse requires the key to be present.
            if (this.transformData != null) {
                generator.writeFieldName("transformData")
                generator.writeStartObject()
                transformData.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("transformData")
            }
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ApplyTransform {
                var transformDataNode = node.get("transformData")
                // The key must be present even though its value may be null: {} fails here, while
                // {"transformData": null} goes on.
                if (transformDataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ApplyTransform: 'transformData'")
                }

                var transformData: TransformData?
                if (transformDataNode.isNull) {
                    transformData = null
                } else {
                    if (transformDataNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: ${transformDataNode.toString()}")
                    }
                    transformData = TransformData.parse(transformDataNode)
                }

                return ApplyTransform(transformData)
            }
        }
    }

    class FetchLocatorFromPageIndex(val pageIndex: Int) : ViewOutgoingRequest("IViewFetchLocatorFromPageIndexRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pageIndex")
            // The index is written as a plain JSON number with no object wrapper, unlike the other
            // payloads here.
            generator.writeNumber(pageIndex)
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                var pageIndexNode = node.get("pageIndex")
                if (pageIndexNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'pageIndex'")
                }

                // asInt converts without a type check: a JSON 2.7 becomes 2, numeric text "3"
                // becomes 3, and text that is not a number becomes 0, so only a missing key raises
                // an error.
                val pageIndex = pageIndexNode.asInt()

                return FetchLocatorFromPageIndex(pageIndex)
            }
        }
    }

    class FetchLocatorFromPosition(val position: PageProgressionTimelinePositionData) : ViewOutgoingRequest("IViewFetchLocatorFromPositionRequest") {
        /**
         * Carries a timeline position and is the reverse lookup of FetchPositionFromLocator.
         */
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("position")
            // Same open-and-close convention as GoTo, here for the timeline position object.
            generator.writeStartObject()
            position.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                var positionNode = node.get("position")
                if (positionNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'position'")
                }

                // Unlike pageIndex, the position must be a real object node, or parsing fails with
                // the actual value in the message.
                if (positionNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: ${positionNode.toString()}")
                }

                val position = PageProgressionTimelinePositionData.parse(positionNode)

                return FetchLocatorFromPosition(position)
            }
        }
    }

    class FetchPositionFromLocator(val locator: SimpleLocatorData) : ViewOutgoingRequest("IViewFetchPositionFromLocatorRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Same shape as GoTo: a single nested locator object, with only the type string
            // telling the two requests apart.
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.serialize(generator)
            generator.writeEndObject()
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                var locatorNode = node.get("locator")
                if (locatorNode == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'locator'")
                }

                // Uses the same object check and SimpleLocatorData.parse path as GoTo.parse.
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: ${locatorNode.toString()}")
                }

                val locator = SimpleLocatorData.parse(locatorNode)

                return FetchPositionFromLocator(locator)
            }
        }
    }

    /**
     * Pairs the mouse event that picks the zoom point with a scale factor written as a separate
     * number field.
     */
    class ZoomToEventPosition(val eventData: MouseEngineEventData, val scale: Double) : ViewOutgoingRequest("IViewZoomToEventPositionRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // eventData is written before scale; parse looks both up by key, so this order only
            // affects the output text.
            generator.writeFieldName("eventData")
            generator.writeStartObject()
            eventData.serialize(generator)
            generator.writeEndObject()
            generator.writeFieldName("scale")
            generator.writeNumber(scale)
        }
        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): ZoomToEventPosition {
                // eventData is checked and parsed before scale is looked up, so when both are bad
                // the eventData error is reported.
                var eventDataNode = node.get("eventData")
                if (eventDataNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'eventData'")
                }

                if (eventDataNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: ${eventDataNode.toString()}")
                }

                val eventData = MouseEngineEventData.parse(eventDataNode)
                var scaleNode = node.get("scale")
                if (scaleNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ZoomToEventPosition: 'scale'")
                }

                // asDouble is as lenient as asInt above: numeric text "1.5" gives 1.5, while a
                // boolean or non-numeric text gives 0.0.
                val scale = scaleNode.asDouble()

                return ZoomToEventPosition(eventData, scale)
            }
        }
    }
}
