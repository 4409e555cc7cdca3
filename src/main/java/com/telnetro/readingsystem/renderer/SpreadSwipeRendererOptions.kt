package com.telnetro.readingsystem.renderer

import com.telnetro.core.base.Axis
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Configuration options for the spread swipe renderer.
 *
 * @property direction [Axis] swipe direction
 * @property minMarginBetweenSpreads minimum gap between consecutive spreads
 * @property rubberBandElasticity elasticity of overscroll rubber band effect
 * @property useWindowDimensionsForPageContainers whether to size page containers to window dimensions
 * @property animationDurationMs duration of navigation animations in milliseconds
 * @property disableAnimations whether all animations are disabled
 * @property goToAnimationDurationMs duration of programmatic navigation animations in milliseconds
 * @property ignoreAspectRatio whether to ignore the aspect ratio
 * @property pageBackgroundColor background color of the pages
 */
public data class SpreadSwipeRendererOptions(
    val direction: Axis = Axis.X,
    val minMarginBetweenSpreads: Int = 24,
    val rubberBandElasticity: Double = 0.65,
    val useWindowDimensionsForPageContainers: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff"
) {
    /**
     * Writes the fields into an object the caller has already opened; no start or end object is
     * emitted here, so the caller owns the braces and must call this between them.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("direction")
        direction.serialize(generator)
        generator.writeFieldName("minMarginBetweenSpreads")
        generator.writeNumber(minMarginBetweenSpreads)
        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)
        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(useWindowDimensionsForPageContainers)

        // A null duration is written as an explicit JSON null rather than omitted, so the field is
        // always present. The let block returns the generator, which is non-null, so the elvis
        // branch runs only when the value itself is null.
        animationDurationMs?.let {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("animationDurationMs")

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        // Same explicit-null rule as animationDurationMs; parse maps a JSON null back to null, so
        // a null value survives a round trip.
        goToAnimationDurationMs?.let {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("goToAnimationDurationMs")

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)

        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)
    }

    /**
     * Defaults in parse repeat the constructor defaults, so a change to one must be made to the
     * other or missing fields will parse differently from a default instance.
     */
    public companion object {
        /**
         * Parses spread swipe renderer options from a JSON node, using defaults for missing fields.
         */
        public fun parse(node: ObjectNode): SpreadSwipeRendererOptions = SpreadSwipeRendererOptions(
            direction = node.get("direction")?.let { Axis.parse(it) } ?: Axis.X,
            minMarginBetweenSpreads = node.get("minMarginBetweenSpreads")?.asInt() ?: 24,
            rubberBandElasticity = node.get("rubberBandElasticity")?.asDouble() ?: 0.65,
            useWindowDimensionsForPageContainers = node.get("useWindowDimensionsForPageContainers")?.asBoolean() ?: true,
            animationDurationMs = node.get("animationDurationMs")?.let { if (it.isNull) null else it.asDouble() },
            disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false,
            goToAnimationDurationMs = node.get("goToAnimationDurationMs")?.let { if (it.isNull) null else it.asInt() },
            ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false,
            pageBackgroundColor = node.get("pageBackgroundColor")?.asText() ?: "#ffffff"
        )
    }
}
