package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Options for the page progression timeline.
 */
data class PageProgressionTimelineOptions(
        /**
         * If set to `true`, the recalculation of the page progression timeline will be delayed until all pages are
         * visible again. The default is `true`.
         */
        val delayRecalculationUntilPagesVisible: Boolean = true,

        /**
         * Whether a complete rendition is forced when calculating the timeline. The default is `false`.
         */
        val forceCompleteRendition: Boolean = false
) {
    /**
     * Both flags are always written, so output read back by parse() never relies on its defaults.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("delayRecalculationUntilPagesVisible")
        generator.writeBoolean(delayRecalculationUntilPagesVisible)
        generator.writeFieldName("forceCompleteRendition")
        generator.writeBoolean(forceCompleteRendition)
    }

    companion object {
        fun parse(node: ObjectNode): PageProgressionTimelineOptions {
            // A missing key keeps the documented default of true, so an empty JSON object gives
            // delayed recalculation.
            val delayRecalculationUntilPagesVisibleNode = node.get("delayRecalculationUntilPagesVisible")
            val delayRecalculationUntilPagesVisible: Boolean = if (delayRecalculationUntilPagesVisibleNode == null) true else delayRecalculationUntilPagesVisibleNode.asBoolean()
            // A missing key defaults to false, matching the constructor, so {} parses to the same
            // value as PageProgressionTimelineOptions().
            val forceCompleteRenditionNode = node.get("forceCompleteRendition")
            val forceCompleteRendition: Boolean = if (forceCompleteRenditionNode == null) false else forceCompleteRenditionNode.asBoolean()
            return PageProgressionTimelineOptions(
                    delayRecalculationUntilPagesVisible = delayRecalculationUntilPagesVisible,
                    forceCompleteRendition = forceCompleteRendition
            )
        }
    }
}
