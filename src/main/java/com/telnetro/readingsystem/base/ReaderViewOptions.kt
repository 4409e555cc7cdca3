/*
 * Holds the reader view configuration and converts it to and from Jackson JSON. serialize writes
 * every property as fields into an object the caller has already opened. It hands enum values and
 * nested option objects to their own serialize methods, and wraps the nested ones in start/end
 * object calls. The companion parse reads an ObjectNode key by key and falls back to the
 * constructor's defaults for any absent key, so a partial JSON object still yields a complete
 * instance. The two force properties are written as explicit nulls when unset and read back as
 * null.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Each default here is repeated as a literal fallback in parse, so changing one means changing the
 * matching fallback there too.
 */
data class ReaderViewOptions(
    /** The default aspect ratio of a page. */
    val defaultPageAspectRatio: Double = 0.66666666666,
    /** The default page progression direction. */
    val defaultPageProgressionDirection: ReaderViewPageProgressionDirection = ReaderViewPageProgressionDirection.LTR,
    /**
     * The default spread slot to show as the first page in a publication.
     */
    val defaultStartPageSpreadSlot: ReaderViewOptionsDefaultStartPageSpreadSlot = ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO,
    /**
     * When set, forces the page aspect ratio to this value.
     */
    val forcePageAspectRatio: Double? = null,
    /**
     * When set, forces the page progression direction to this value.
     */
    val forcePageProgressionDirection: ReaderViewPageProgressionDirection? = null,
    val gestureOptions: ReaderViewGestureOptions = ReaderViewGestureOptions(),
    /**
     * Options that control the behaviour of the page progression timeline.
     */
    val pageProgressionTimelineOptions: PageProgressionTimelineOptions = PageProgressionTimelineOptions(),
    /**
     * Options that configure how publication styles are applied.
     */
    val publicationStyleOptions: PublicationStyleOptions = PublicationStyleOptions(),
    /** Refresh delay in milliseconds. */
    val refreshDelayMs: Int = 200,
    val rendererTransitionTimeoutMs: Int = 500,
    /**
     * Options that configure the behaviour of the transform manager.
     */
    val transformManagerOptions: ReaderViewTransformManagerOptions = ReaderViewTransformManagerOptions(),
) {
    /**
     * Writes only field names and values, with no enclosing braces, so the generator must already
     * be inside an object (for example after writeStartObject); otherwise Jackson rejects
     * writeFieldName.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("defaultPageAspectRatio")
        generator.writeNumber(defaultPageAspectRatio)
        generator.writeFieldName("defaultPageProgressionDirection")
        defaultPageProgressionDirection.serialize(generator)
        generator.writeFieldName("defaultStartPageSpreadSlot")
        defaultStartPageSpreadSlot.serialize(generator)
        // The force properties are always written, as an explicit JSON null when unset rather than
        // omitted, and parse treats that null the same as a missing key.
        if (null != forcePageAspectRatio) {
            generator.writeFieldName("forcePageAspectRatio")
            generator.writeNumber(forcePageAspectRatio)
        } else {
            generator.writeNullField("forcePageAspectRatio")
        }
        if (null != forcePageProgressionDirection) {
            generator.writeFieldName("forcePageProgressionDirection")
            forcePageProgressionDirection.serialize(generator)
        } else {
            generator.writeNullField("forcePageProgressionDirection")
        }
        // The nested option serializers write fields only, so each one is wrapped in its own
        // start/end object here; without the wrapping their fields would have no object to go
        // into.
        generator.writeFieldName("gestureOptions")
        generator.writeStartObject()
        gestureOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("pageProgressionTimelineOptions")
        generator.writeStartObject()
        pageProgressionTimelineOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("publicationStyleOptions")
        generator.writeStartObject()
        publicationStyleOptions.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("refreshDelayMs")
        generator.writeNumber(refreshDelayMs)
        generator.writeFieldName("rendererTransitionTimeoutMs")
        generator.writeNumber(rendererTransitionTimeoutMs)
        generator.writeFieldName("transformManagerOptions")
        generator.writeStartObject()
        transformManagerOptions.serialize(generator)
        generator.writeEndObject()
    }
    companion object {
        /**
         * Keys not read here are ignored, and absent keys fall back to the constructor defaults.
         * Throws IOException when a nested options value is present but is not an object, or when
         * an enum text is not recognised.
         */
        fun parse(node: ObjectNode): ReaderViewOptions {
            val defaultPageAspectRatioNode = node.get("defaultPageAspectRatio")
            // Only a missing key gives the default; an explicit null or non-numeric value still
            // goes through asDouble, which in Jackson yields 0.0 for those.
            val defaultPageAspectRatio = if (null == defaultPageAspectRatioNode) 0.66666666666 else defaultPageAspectRatioNode.asDouble()
            val defaultPageProgressionDirectionNode = node.get("defaultPageProgressionDirection")
            val defaultPageProgressionDirection = if (null == defaultPageProgressionDirectionNode) ReaderViewPageProgressionDirection.LTR else ReaderViewPageProgressionDirection.parse(defaultPageProgressionDirectionNode)
            val defaultStartPageSpreadSlotNode = node.get("defaultStartPageSpreadSlot")
            val defaultStartPageSpreadSlot = if (null == defaultStartPageSpreadSlotNode) ReaderViewOptionsDefaultStartPageSpreadSlot.AUTO else ReaderViewOptionsDefaultStartPageSpreadSlot.parse(defaultStartPageSpreadSlotNode)
            val forcePageAspectRatioNode = node.get("forcePageAspectRatio")
            // Unlike the default fields, an explicit JSON null is checked with isNull, so
            // {"forcePageAspectRatio": null} and a missing key both give null, matching what
            // serialize writes.
            val forcePageAspectRatio = if (null == forcePageAspectRatioNode || forcePageAspectRatioNode.isNull) null else forcePageAspectRatioNode.asDouble()
            val forcePageProgressionDirectionNode = node.get("forcePageProgressionDirection")
            val forcePageProgressionDirection = if (null == forcePageProgressionDirectionNode || forcePageProgressionDirectionNode.isNull) null else ReaderViewPageProgressionDirection.parse(forcePageProgressionDirectionNode)
            val gestureOptionsNode = node.get("gestureOptions")
            // A JSON null arrives as a NullNode, which is neither Kotlin null nor an ObjectNode,
            // so {"gestureOptions": null} takes the else branch and throws; only an absent key
            // gives the default instance. The three nested option blocks below follow the same
            // pattern.
            val gestureOptions = when (gestureOptionsNode) {
                null -> { ReaderViewGestureOptions() }
                is ObjectNode -> { ReaderViewGestureOptions.parse(gestureOptionsNode) }
                else -> { throw IOException("JsonParser: Expected an object when parsing ReaderViewGestureOptions. Actual: " + gestureOptionsNode.toString()) }
            }
            val pageProgressionTimelineOptionsNode = node.get("pageProgressionTimelineOptions")
            val pageProgressionTimelineOptions = when (pageProgressionTimelineOptionsNode) {
                null -> { PageProgressionTimelineOptions() }
                is ObjectNode -> { PageProgressionTimelineOptions.parse(pageProgressionTimelineOptionsNode) }
                else -> { throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineOptions. Actual: " + pageProgressionTimelineOptionsNode.toString()) }
            }
            val publicationStyleOptionsNode = node.get("publicationStyleOptions")
            val publicationStyleOptions = when (publicationStyleOptionsNode) {
                null -> { PublicationStyleOptions() }
                is ObjectNode -> { PublicationStyleOptions.parse(publicationStyleOptionsNode) }
                else -> { throw IOException("JsonParser: Expected an object when parsing PublicationStyleOptions. Actual: " + publicationStyleOptionsNode.toString()) }
            }
            val refreshDelayMsNode = node.get("refreshDelayMs")
            // A missing key gives 200; otherwise asInt converts the value, so a textual number
            // such as "250" becomes 250 and a non-numeric value becomes 0.
            val refreshDelayMs = if (null == refreshDelayMsNode) 200 else refreshDelayMsNode.asInt()
            val rendererTransitionTimeoutMsNode = node.get("rendererTransitionTimeoutMs")
            val rendererTransitionTimeoutMs = if (null == rendererTransitionTimeoutMsNode) 500 else rendererTransitionTimeoutMsNode.asInt()
            val transformManagerOptionsNode = node.get("transformManagerOptions")
            val transformManagerOptions = when (transformManagerOptionsNode) {
                null -> { ReaderViewTransformManagerOptions() }
                is ObjectNode -> { ReaderViewTransformManagerOptions.parse(transformManagerOptionsNode) }
                else -> { throw IOException("JsonParser: Expected an object when parsing ReaderViewTransformManagerOptions. Actual: " + transformManagerOptionsNode.toString()) }
            }

            // The arguments are positional, so their order must match the constructor's parameter
            // order.
            return ReaderViewOptions(
                defaultPageAspectRatio,
                defaultPageProgressionDirection,
                defaultStartPageSpreadSlot,
                forcePageAspectRatio,
                forcePageProgressionDirection,
                gestureOptions,
                pageProgressionTimelineOptions,
                publicationStyleOptions,
                refreshDelayMs,
                rendererTransitionTimeoutMs,
                transformManagerOptions,
            )
        }
    }
}
