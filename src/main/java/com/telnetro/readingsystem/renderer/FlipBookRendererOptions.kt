/*
 * Holds flip-book renderer settings in an immutable data class with defaults. parse builds it from
 * a Jackson ObjectNode, and serialize writes it back as JSON fields, with both methods handling
 * the same ten keys in the same order. The two nullable durations follow a separate null path.
 * parse maps both a missing key and an explicit JSON null to null, and serialize writes an
 * explicit null, so a serialized instance parses back equal.
 */
package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class FlipBookRendererOptions(
    public val pageFoldShadowOpacity: Double = 0.7,
    public val pageTurnShadowMaxOpacity: Double = 0.5,
    public val showPageFoldShadow: Boolean = false,
    public val showPageTurnShadow: Boolean = true,
    public val showRendererBackgroundShadow: Boolean = true,
    public val animationDurationMs: Double? = null,
    public val disableAnimations: Boolean = false,
    public val goToAnimationDurationMs: Int? = null,
    public val ignoreAspectRatio: Boolean = false,
    public val pageBackgroundColor: String = "#ffffff"
) {
    public companion object {
        /**
         * For the eight non-nullable keys, only a missing key selects the default; a present value
         * is converted with asDouble, asBoolean or asText. For example, a missing
         * pageBackgroundColor gives "#ffffff", and a missing showPageTurnShadow gives true.
         */
        public fun parse(node: ObjectNode): FlipBookRendererOptions {
            return FlipBookRendererOptions(
                pageFoldShadowOpacity = if (node["pageFoldShadowOpacity"] == null) 0.7 else node["pageFoldShadowOpacity"].asDouble(),
                pageTurnShadowMaxOpacity = if (node["pageTurnShadowMaxOpacity"] == null) 0.5 else node["pageTurnShadowMaxOpacity"].asDouble(),
                showPageFoldShadow = if (node["showPageFoldShadow"] == null) false else node["showPageFoldShadow"].asBoolean(),
                showPageTurnShadow = if (node["showPageTurnShadow"] == null) true else node["showPageTurnShadow"].asBoolean(),
                showRendererBackgroundShadow = if (node["showRendererBackgroundShadow"] == null) true else node["showRendererBackgroundShadow"].asBoolean(),
                animationDurationMs = if (node["animationDurationMs"] == null || node["animationDurationMs"].isNull) null else node["animationDurationMs"].asDouble(),
                disableAnimations = if (node["disableAnimations"] == null) false else node["disableAnimations"].asBoolean(),
                goToAnimationDurationMs = if (node["goToAnimationDurationMs"] == null || node["goToAnimationDurationMs"].isNull) null else node["goToAnimationDurationMs"].asInt(),
                ignoreAspectRatio = if (node["ignoreAspectRatio"] == null) false else node["ignoreAspectRatio"].asBoolean(),
                pageBackgroundColor = if (node["pageBackgroundColor"] == null) "#ffffff" else node["pageBackgroundColor"].asText()
            );
        }
    }

    /**
     * Writes field-value pairs without opening or closing an object, so the caller must start the
     * enclosing object before this call and end it afterwards.
     */
    public fun serialize(generator: JsonGenerator): Unit {
        generator.writeFieldName("pageFoldShadowOpacity")
        generator.writeNumber(this.pageFoldShadowOpacity)
        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(this.pageTurnShadowMaxOpacity)
        generator.writeFieldName("showPageFoldShadow")
        generator.writeBoolean(this.showPageFoldShadow)
        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(this.showPageTurnShadow)
        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(this.showRendererBackgroundShadow)
        // A null duration is written as an explicit JSON null rather than omitted, and parse's
        // isNull check turns it back into null.
        if (this.animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(this.animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }
        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(this.disableAnimations)
        if (this.goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(this.goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }
        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(this.ignoreAspectRatio)
        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(this.pageBackgroundColor)
    }
}
