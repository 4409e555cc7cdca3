/*
 * Represents the view response messages, with one nested subclass per response, each bound to its
 * own type string that is passed to NativeBridgeMessage. Each subclass has a companion parse that
 * builds it from an ObjectNode. Its serialize first calls the base serialize and then writes its
 * own fields. Three responses carry a payload, either a SimpleLocatorData or a
 * PageProgressionTimelinePositionData. The others have no fields and ignore the node given to
 * parse.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Being sealed, every direct subclass must be declared in this package and module, so the compiler
 * can check a when over this type for completeness.
 */
sealed class ViewIncomingResponse : NativeBridgeMessage {
    constructor(type: String) : super(type) {
    }

    /**
     * Only forwards to the base, and subclasses call it before writing their own fields, so
     * whatever the base writes comes first inside each object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator);
    }

    /**
     * Carries no data: parse ignores the node, and serialize adds nothing after the base output.
     */
    class ApplyTransform : ViewIncomingResponse("IViewApplyTransformResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ApplyTransform {
                return ApplyTransform()
            }
        }
    }

    class FetchLocatorFromPageIndex : ViewIncomingResponse {
        public val locator: SimpleLocatorData;

        constructor(locator: SimpleLocatorData) : super("IViewFetchLocatorFromPageIndexResponse") {
            this.locator = locator;
        }

        /**
         * Must be called with an object already open on the generator, since writeFieldName is
         * only valid inside a JSON object; the output then gains "locator":{...}, where the braces
         * come from here and the inner fields from SimpleLocatorData.serialize.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator");
            generator.writeStartObject();
            this.locator.serialize(generator);
            generator.writeEndObject();
        }

        companion object {
            /**
             * The two checks give distinct errors: {} throws the missing-property IOException,
             * while {"locator":"p5"} or {"locator":null} passes the first check (Jackson returns a
             * NullNode, not Kotlin null, for an explicit null) and fails the object check.
             */
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                val locator: JsonNode? = node.get("locator");

                if (locator == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'locator'")
                }

                if (locator !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locator.toString());
                }
                // After the check, the smart cast lets locator be passed on as an ObjectNode.
                return FetchLocatorFromPageIndex(SimpleLocatorData.parse(locator))
            }
        }
    }

    /**
     * Same shape as FetchLocatorFromPageIndex, differing only in its type string and the class
     * named in the missing-property message.
     */
    class FetchLocatorFromPosition : ViewIncomingResponse {
        public val locator: SimpleLocatorData;

        constructor(locator: SimpleLocatorData) : super("IViewFetchLocatorFromPositionResponse") {
            this.locator = locator;
        }

        /**
         * The start and end object calls bracket the payload because the locator's serialize
         * writes bare fields; without them a field name would follow a field name, and Jackson
         * rejects that.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("locator");
            generator.writeStartObject();
            this.locator.serialize(generator);
            generator.writeEndObject();
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                val locator: JsonNode? = node.get("locator");

                if (locator == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'locator'")
                }

                if (locator !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locator.toString());
                }
                return FetchLocatorFromPosition(SimpleLocatorData.parse(locator))
            }
        }
    }

    class FetchPositionFromLocator : ViewIncomingResponse {
        public val position: PageProgressionTimelinePositionData;

        constructor(position: PageProgressionTimelinePositionData) : super("IViewFetchPositionFromLocatorResponse") {
            this.position = position;
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Produces "position":{...}, with the inner fields supplied by
            // PageProgressionTimelinePositionData.serialize.
            generator.writeFieldName("position");
            generator.writeStartObject();
            this.position.serialize(generator);
            generator.writeEndObject();
        }

        companion object {
            /**
             * A missing "position" and a non-object "position" raise different IOException
             * messages, and both stop before PageProgressionTimelinePositionData.parse runs.
             */
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val position: JsonNode? = node.get("position");

                if (position == null) {
                    throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'position'")
                }

                if (position !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: " + position.toString());
                }
                return FetchPositionFromLocator(PageProgressionTimelinePositionData.parse(position))
            }
        }
    }

    /**
     * Has no fields, so only its type string distinguishes it from the other empty responses.
     */
    class FocusOnReadingPosition : ViewIncomingResponse {
        constructor() : super("IViewFocusOnReadingPositionResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * The node is never read, so any extra properties in the incoming object are accepted
             * without error.
             */
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                return FocusOnReadingPosition()
            }
        }
    }

    /**
     * Has no payload, so both parse and serialize add nothing beyond the base class.
     */
    class Goto : ViewIncomingResponse {
        constructor() : super("IViewGotoResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Goto {
                return Goto()
            }
        }
    }

    class GotoStart : ViewIncomingResponse {
        constructor() : super("IViewGotoStartResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * Returns a fresh instance on each call, as the other empty responses do.
             */
            fun parse(node: ObjectNode): GotoStart {
                return GotoStart()
            }
        }
    }

    /**
     * Another payload-free response, so its JSON holds only what the base serialize writes.
     */
    class Next : ViewIncomingResponse {
        constructor() : super("IViewNextResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Next {
                return Next()
            }
        }
    }

    /**
     * Has the same empty shape as Next and differs only in its type string.
     */
    class Previous : ViewIncomingResponse {
        constructor() : super("IViewPreviousResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): Previous {
                return Previous()
            }
        }
    }

    /**
     * Has no fields, so the node passed to parse plays no part in the result.
     */
    class RemoveRenderer : ViewIncomingResponse {
        constructor() : super("IViewRemoveRendererResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                return RemoveRenderer()
            }
        }
    }

    class ZoomToEventPosition : ViewIncomingResponse {
        constructor() : super("IViewZoomToEventPositionResponse") {
        }

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * Like every payload-free response here, any ObjectNode, including one with unrelated
             * fields, yields a ZoomToEventPosition.
             */
            fun parse(node: ObjectNode): ZoomToEventPosition {
                return ZoomToEventPosition()
            }
        }
    }
}
