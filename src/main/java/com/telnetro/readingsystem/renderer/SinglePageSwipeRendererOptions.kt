package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for the single page swipe renderer, where only one page is displayed at a time
 * and the pages slide when the user swipes.
 *
 */
data class SinglePageSwipeRendererOptions(
    val direction: Axis = Axis.X,
    /**
     * Corresponds to CSS padding applied to the left and right or
     * top and bottom of the page container elements.
     *
     */
    val minMarginBetweenPages: Int = 24,
    /**
     * When the user swipes outside the limits, for example at the beginning of the book moving to the left
     * the pages will elastically resist the movement. This rubber band elasticity percentage control
     * how much elastic resistance there will be.
     *
     * 0 means no movement and 1 means full free movement.
     *
     */
    val rubberBandElasticity: Double = 0.65,
    /**
     * Shows a shadow for the page on the opposite side of the scroll direction.
     *
     */
    val showPageBackgroundShadow: Boolean = false,
    /**
     * Use the width and height of the window to calculate the dimensions for the page containers.
     *
     * If this value is false, the width and height of the window will not be taken into consideration
     * when computing the dimensions for the page containers and instead it will use the dimensions of
     * the renderer rectangle.
     *
     */
    val useWindowDimensionsForPageContainers: Boolean = true,
    /**
     * Makes the page animation of the swipe renderer faster or slower.
     *
     */
    val animationDurationMs: Double? = null,
    /**
     * If true, the animations in the swipe renderer will never animate,
     *  regardless of what options are used with the animate argument.
     *
     */
    val disableAnimations: Boolean = false,
    /**
     * Makes the page animation when calling `goTo()` on the swipe renderer faster or slower.
     *
     */
    val goToAnimationDurationMs: Int? = null,
    /**
     * By default the swipe renderer will try to maintain the current aspect ratio of the pages.
     *
     * Turn this option on to ignore the aspect ratio of the page.
     *
     */
    val ignoreAspectRatio: Boolean = false,
    /**
     * Customize the background color of the pages.
     *
     */
    val pageBackgroundColor: String = "#ffffff",
) {
    /**
     * Writes only the field entries, never the surrounding braces, so the caller must open the
     * JSON object before this call and close it after. Every field is always written, including
     * defaults.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("direction")
        direction.serialize(generator)
        generator.writeFieldName("minMarginBetweenPages")
        generator.writeNumber(minMarginBetweenPages)
        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)
        generator.writeFieldName("showPageBackgroundShadow")
        generator.writeBoolean(showPageBackgroundShadow)
        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(useWindowDimensionsForPageContainers)
        // A null duration is written as an explicit JSON null, not omitted, so parse sees a
        // present NullNode and turns it back into null.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }
        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)
        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)
    }

    companion object {
        /**
         * A missing key falls back to the same default as the constructor, so both sets of
         * defaults must be kept equal. A key present as JSON null is not missing: Jackson's asInt,
         * asDouble and asBoolean give 0, 0.0 and false for it, and asText gives the text "null".
         */
        fun parse(node: ObjectNode): SinglePageSwipeRendererOptions {
            val direction = node["direction"]
                ?.let { Axis.Companion.parse(it) }
                ?: Axis.X
            // Jackson's asInt gives 0 for non-numeric text, so "abc" becomes a margin of 0, not
            // 24.
            val minMarginBetweenPages = node["minMarginBetweenPages"]?.asInt() ?: 24
            val rubberBandElasticity = node["rubberBandElasticity"]?.asDouble() ?: 0.65
            val showPageBackgroundShadow = node["showPageBackgroundShadow"]?.asBoolean() ?: false
            val useWindowDimensionsForPageContainers = node["useWindowDimensionsForPageContainers"]?.asBoolean() ?: true
            // Only these two fields check isNull, so an explicit null keeps its meaning of no
            // value set. A missing key also yields null through the safe call.
            val animationDurationMs = node["animationDurationMs"]
                ?.let { if (it.isNull) null else it.asDouble() }
            val disableAnimations = node["disableAnimations"]?.asBoolean() ?: false
            val goToAnimationDurationMs = node["goToAnimationDurationMs"]
                ?.let { if (it.isNull) null else it.asInt() }
            val ignoreAspectRatio = node["ignoreAspectRatio"]?.asBoolean() ?: false
            val pageBackgroundColor = node["pageBackgroundColor"]?.asText() ?: "#ffffff"
            // Named arguments keep each value bound to its property even if the constructor's
            // parameter order changes.
            return SinglePageSwipeRendererOptions(
                direction = direction,
                minMarginBetweenPages = minMarginBetweenPages,
                rubberBandElasticity = rubberBandElasticity,
                showPageBackgroundShadow = showPageBackgroundShadow,
                useWindowDimensionsForPageContainers = useWindowDimensionsForPageContainers,
                animationDurationMs = animationDurationMs,
                disableAnimations = disableAnimations,
                goToAnimationDurationMs = goToAnimationDurationMs,
                ignoreAspectRatio = ignoreAspectRatio,
                pageBackgroundColor = pageBackgroundColor
            )
        }
    }
}
