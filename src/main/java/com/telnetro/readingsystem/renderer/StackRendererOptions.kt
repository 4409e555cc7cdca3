package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Configuration options for the stack renderer.
 *
 * @property disable3dPerspective whether 3D perspective effects are disabled
 * @property pageTurnShadowMaxOpacity maximum opacity of page turn shadow
 * @property showPageTurnShadow whether to show shadow during page turn animations
 * @property showRendererBackgroundShadow whether to show shadow on the renderer background
 * @property animationDurationMs duration of page turn animations in milliseconds
 * @property disableAnimations whether all animations are disabled
 * @property goToAnimationDurationMs duration of programmatic navigation animations in milliseconds
 * @property ignoreAspectRatio whether to ignore the aspect ratio
 * @property pageBackgroundColor background color of the pages
 */
public data class StackRendererOptions(
    val disable3dPerspective: Boolean = false,
    val pageTurnShadowMaxOpacity: Double = 0.5,
    val showPageTurnShadow: Boolean = true,
    val showRendererBackgroundShadow: Boolean = true,
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    val goToAnimationDurationMs: Int? = null,
    val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff"
) {
    /**
     * Emits field name/value pairs only, with no surrounding object; the caller must have started
     * an object on the generator and must close it afterwards.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("disable3dPerspective")
        generator.writeBoolean(disable3dPerspective)
        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(pageTurnShadowMaxOpacity)
        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(showPageTurnShadow)
        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(showRendererBackgroundShadow)

        // When the duration is null an explicit null field is written instead of skipping it, so
        // every serialized object carries all nine keys. The elvis branch only runs on null
        // because the let block yields the non-null generator.
        animationDurationMs?.let {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("animationDurationMs")

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        // Explicit null mirrors parse, which turns a JSON null back into null, so a round trip
        // keeps null rather than falling back to a number.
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
     * Missing fields take the same values as the constructor defaults, which are repeated here;
     * both places need to change together. A JSON null on a non-nullable field is read through
     * as*, so it gives false, 0 or "null" rather than the default.
     */
    public companion object {
        /**
         * Parses stack renderer options from a JSON node, using defaults for missing fields.
         */
        public fun parse(node: ObjectNode): StackRendererOptions = StackRendererOptions(
            disable3dPerspective = node.get("disable3dPerspective")?.asBoolean() ?: false,
            pageTurnShadowMaxOpacity = node.get("pageTurnShadowMaxOpacity")?.asDouble() ?: 0.5,
            showPageTurnShadow = node.get("showPageTurnShadow")?.asBoolean() ?: true,
            showRendererBackgroundShadow = node.get("showRendererBackgroundShadow")?.asBoolean() ?: true,
            animationDurationMs = node.get("animationDurationMs")?.let { if (it.isNull) null else it.asDouble() },
            disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false,
            goToAnimationDurationMs = node.get("goToAnimationDurationMs")?.let { if (it.isNull) null else it.asInt() },
            ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false,
            pageBackgroundColor = node.get("pageBackgroundColor")?.asText() ?: "#ffffff"
        )
    }
}
