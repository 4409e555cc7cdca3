/*
 * Converts a snapshot of reader view state between a Jackson JSON tree and an immutable Kotlin
 * value. parse reads one ObjectNode key by key and hands nested values to the parse methods of
 * other types, then builds the data class positionally. serialize writes the same twenty keys in
 * the same order to a JsonGenerator, but it writes no enclosing braces, so the caller must open an
 * object before calling it and close it afterwards. This class follows the same convention when it
 * writes its own nested objects. The keys serialize writes are the keys parse requires, including
 * explicit nulls.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Nullable properties are written as an explicit JSON null rather than left out, and list
 * properties are written as arrays that may be empty, so every property is always present in the
 * JSON form.
 */
data class ReaderViewStateData(
    val activeGestureType: ReaderViewGestureType?,
    val activeNavigationAction: NavigationAction?,
    val activeTransform: TransformData?,
    val allowedGestureTypes: List<ReaderViewGestureType>,
    val atEnd: Boolean,
    val atStart: Boolean,
    val canPerformGoTo: Boolean,
    val canPerformNext: Boolean,
    val canPerformPrevious: Boolean,
    val canTransform: Boolean,
    val contentSelectionEnabled: Boolean,
    val destroyed: Boolean,
    val offscreenContentRendering: Boolean,
    val pageProgressionDirection: ReaderViewPageProgressionDirection?,
    val readingPosition: SimpleLocatorData?,
    val responsiveRendererSelectionEnabled: Boolean,
    val scriptedContentDocumentEventHandlersEnabled: Boolean,
    val visibleContentRendering: Boolean,
    val visiblePages: List<VisiblePageData>,
    val visibleRange: SimpleLocatorData?,
) {
    companion object {
        
        /**
         * Jackson's ObjectNode.get returns Kotlin null for an absent key but a NullNode for a key
         * set to JSON null, so a missing key throws IOException while an explicit null is accepted
         * for the nullable properties. The first missing key ends the parse, and no partial object
         * is returned.
         */
        fun parse(node: ObjectNode): ReaderViewStateData {
            val activeGestureTypeNode = node.get("activeGestureType") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeGestureType'")
            // A NullNode becomes Kotlin null. Any other node is passed to
            // ReaderViewGestureType.parse without a type check here, unlike the object-typed
            // properties below.
            val activeGestureType = if (activeGestureTypeNode.isNull) {
                null
            } else {
                ReaderViewGestureType.parse(activeGestureTypeNode)
            }

            val activeNavigationActionNode = node.get("activeNavigationAction") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeNavigationAction'")
            val activeNavigationAction = if (activeNavigationActionNode.isNull) {
                null
            } else {
                NavigationAction.parse(activeNavigationActionNode)
            }

            val activeTransformNode = node.get("activeTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'activeTransform'")
            val activeTransform = if (activeTransformNode.isNull) {
                null
            } else {
                // TransformData.parse takes an ObjectNode, so a string, number or array in this
                // slot is rejected with an IOException that includes the node's JSON text.
                if (activeTransformNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing TransformData. Actual: " + activeTransformNode.toString())
                }
                TransformData.parse(activeTransformNode)
            }

            val allowedGestureTypesNode = node.get("allowedGestureTypes") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'allowedGestureTypes'")
            // JsonNode is iterable, so this maps the elements of an array. An object node iterates
            // its field values, and a scalar or NullNode iterates nothing, so
            // "allowedGestureTypes": null yields an empty list rather than an error.
            val allowedGestureTypes = allowedGestureTypesNode.map { gestureNode ->
                ReaderViewGestureType.parse(gestureNode)
            }

            val atEndNode = node.get("atEnd") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atEnd'")
            // asBoolean is lenient and does not check the node type. true gives true, 1 gives
            // true, 0 gives false, the text "true" gives true, and JSON null gives false. The same
            // rule applies to every boolean property below.
            val atEnd = atEndNode.asBoolean()

            val atStartNode = node.get("atStart") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'atStart'")
            val atStart = atStartNode.asBoolean()

            val canPerformGoToNode = node.get("canPerformGoTo") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformGoTo'")
            val canPerformGoTo = canPerformGoToNode.asBoolean()

            val canPerformNextNode = node.get("canPerformNext") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformNext'")
            val canPerformNext = canPerformNextNode.asBoolean()

            val canPerformPreviousNode = node.get("canPerformPrevious") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canPerformPrevious'")
            val canPerformPrevious = canPerformPreviousNode.asBoolean()

            val canTransformNode = node.get("canTransform") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'canTransform'")
            val canTransform = canTransformNode.asBoolean()

            val contentSelectionEnabledNode = node.get("contentSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'contentSelectionEnabled'")
            val contentSelectionEnabled = contentSelectionEnabledNode.asBoolean()

            val destroyedNode = node.get("destroyed") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'destroyed'")
            val destroyed = destroyedNode.asBoolean()

            val offscreenContentRenderingNode = node.get("offscreenContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'offscreenContentRendering'")
            val offscreenContentRendering = offscreenContentRenderingNode.asBoolean()

            val pageProgressionDirectionNode = node.get("pageProgressionDirection") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'pageProgressionDirection'")
            // Handled like activeGestureType: null becomes Kotlin null, and any other node goes
            // straight to the enum-style parser.
            val pageProgressionDirection = if (pageProgressionDirectionNode.isNull) {
                null
            } else {
                ReaderViewPageProgressionDirection.parse(pageProgressionDirectionNode)
            }

            val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'readingPosition'")
            val readingPosition = if (readingPositionNode.isNull) {
                null
            } else {
                // Both readingPosition and visibleRange must be JSON objects when they are
                // non-null, because SimpleLocatorData.parse needs an ObjectNode.
                if (readingPositionNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + readingPositionNode.toString())
                }
                SimpleLocatorData.parse(readingPositionNode)
            }

            val responsiveRendererSelectionEnabledNode = node.get("responsiveRendererSelectionEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'responsiveRendererSelectionEnabled'")
            val responsiveRendererSelectionEnabled = responsiveRendererSelectionEnabledNode.asBoolean()

            val scriptedContentDocumentEventHandlersEnabledNode = node.get("scriptedContentDocumentEventHandlersEnabled") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'scriptedContentDocumentEventHandlersEnabled'")
            val scriptedContentDocumentEventHandlersEnabled = scriptedContentDocumentEventHandlersEnabledNode.asBoolean()

            val visibleContentRenderingNode = node.get("visibleContentRendering") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleContentRendering'")
            val visibleContentRendering = visibleContentRenderingNode.asBoolean()

            val visiblePagesNode = node.get("visiblePages") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visiblePages'")
            // Every element must be an object. For example, [ {...}, "x" ] throws on the second
            // element, and the pages that were already parsed are discarded with it.
            val visiblePages = visiblePagesNode.map { pageNode ->
                if (pageNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing VisiblePageData. Actual: " + pageNode.toString())
                }
                VisiblePageData.parse(pageNode)
            }

            val visibleRangeNode = node.get("visibleRange") ?: throw IOException("JsonParser: Property missing when parsing ReaderViewStateData: 'visibleRange'")
            val visibleRange = if (visibleRangeNode.isNull) {
                null
            } else {
                if (visibleRangeNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + visibleRangeNode.toString())
                }
                SimpleLocatorData.parse(visibleRangeNode)
            }

            // Arguments are positional and must follow the constructor's declaration order. Many
            // adjacent parameters are Boolean, so swapping two of them would still compile but
            // would silently exchange their values.
            return ReaderViewStateData(
                activeGestureType,
                activeNavigationAction,
                activeTransform,
                allowedGestureTypes,
                atEnd,
                atStart,
                canPerformGoTo,
                canPerformNext,
                canPerformPrevious,
                canTransform,
                contentSelectionEnabled,
                destroyed,
                offscreenContentRendering,
                pageProgressionDirection,
                readingPosition,
                responsiveRendererSelectionEnabled,
                scriptedContentDocumentEventHandlersEnabled,
                visibleContentRendering,
                visiblePages,
                visibleRange
            )
        }
        
    }
    
    /**
     * Writes only field-name/value pairs, so the generator must already be inside an object;
     * otherwise Jackson's writeFieldName throws. All twenty keys are written on every call, which
     * is what parse requires.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // The field name is written first, so the nested serialize call must write exactly one
        // JSON value to pair with it.
        if (activeGestureType != null) {
            generator.writeFieldName("activeGestureType")
            activeGestureType.serialize(generator)
        } else {
            generator.writeNullField("activeGestureType")
        }

        if (activeNavigationAction != null) {
            generator.writeFieldName("activeNavigationAction")
            activeNavigationAction.serialize(generator)
        } else {
            generator.writeNullField("activeNavigationAction")
        }

        if (activeTransform != null) {
            generator.writeFieldName("activeTransform")

            // TransformData.serialize is called between these braces, so it is expected to write
            // bare field pairs the way this method does.
            generator.writeStartObject()
            activeTransform.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("activeTransform")
        }

        // An empty list is written as [], never as null or an omitted key.
        generator.writeFieldName("allowedGestureTypes")
        generator.writeStartArray()
        for (arrayItem in allowedGestureTypes) {
            arrayItem.serialize(generator)
        }
        generator.writeEndArray()

        generator.writeFieldName("atEnd")
        generator.writeBoolean(atEnd)

        generator.writeFieldName("atStart")
        generator.writeBoolean(atStart)

        generator.writeFieldName("canPerformGoTo")
        generator.writeBoolean(canPerformGoTo)

        generator.writeFieldName("canPerformNext")
        generator.writeBoolean(canPerformNext)

        generator.writeFieldName("canPerformPrevious")
        generator.writeBoolean(canPerformPrevious)

        generator.writeFieldName("canTransform")
        generator.writeBoolean(canTransform)

        generator.writeFieldName("contentSelectionEnabled")
        generator.writeBoolean(contentSelectionEnabled)

        generator.writeFieldName("destroyed")
        generator.writeBoolean(destroyed)

        generator.writeFieldName("offscreenContentRendering")
        generator.writeBoolean(offscreenContentRendering)

        // As with activeGestureType, a null direction becomes an explicit JSON null, and parse
        // turns it back into Kotlin null.
        if (pageProgressionDirection != null) {
            generator.writeFieldName("pageProgressionDirection")
            pageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("pageProgressionDirection")
        }

        if (readingPosition != null) {
            generator.writeFieldName("readingPosition")

            // Wrapped in braces because parse rejects a non-object readingPosition.
            generator.writeStartObject()
            readingPosition.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("readingPosition")
        }

        generator.writeFieldName("responsiveRendererSelectionEnabled")
        generator.writeBoolean(responsiveRendererSelectionEnabled)

        generator.writeFieldName("scriptedContentDocumentEventHandlersEnabled")
        generator.writeBoolean(scriptedContentDocumentEventHandlersEnabled)

        generator.writeFieldName("visibleContentRendering")
        generator.writeBoolean(visibleContentRendering)

        generator.writeFieldName("visiblePages")
        generator.writeStartArray()
        // Each page gets its own braces because parse requires every element of visiblePages to be
        // an object.
        for (arrayItem in visiblePages) {
            generator.writeStartObject()
            arrayItem.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()

        // This last field does not close the surrounding object; the caller must write that end.
        if (visibleRange != null) {
            generator.writeFieldName("visibleRange")

            generator.writeStartObject()
            visibleRange.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("visibleRange")
        }

    }
}
