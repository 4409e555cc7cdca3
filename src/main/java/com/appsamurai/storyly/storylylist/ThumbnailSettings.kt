/*
 * Holds a thumbnail's pixel size, corner radius, cover placement and content inset as a value,
 * built through the nested builder. The builder derives each field lazily from the optional bar
 * item styling scaled by the group state's ratio, and falls back to fixed sizes converted with
 * dpToPx when no group state exists. The radius is clamped against the width and height, so
 * reading it computes those first.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.data.VerticalPosition
import com.appsamurai.storyly.util.dpToPx

internal class ThumbnailSettings(
    private val thumbnailWidth: Int,
    private val thumbnailHeight: Int,
    val thumbnailRadius: Int,
    val coverPosition: VerticalPosition,
    val coverVisible: Boolean,
    val contentInset: Int
) {

    fun getThumbnailHeight(): Int {
        return thumbnailHeight
    }

    fun getThumbnailWidth(): Int {
        return thumbnailWidth
    }

    /**
     * Equal only when all six fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThumbnailSettings) return false

        if (thumbnailWidth != other.thumbnailWidth) return false
        if (thumbnailHeight != other.thumbnailHeight) return false
        if (thumbnailRadius != other.thumbnailRadius) return false
        if (coverPosition != other.coverPosition) return false
        if (coverVisible != other.coverVisible) return false
        if (contentInset != other.contentInset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = thumbnailWidth.hashCode()
        result = 31 * result + thumbnailHeight.hashCode()
        result = 31 * result + thumbnailRadius.hashCode()
        result = 31 * result + coverPosition.hashCode()
        // The Boolean adds 1 or 0 to the running 31-multiplied hash.
        result = 31 * result + (if (coverVisible) 1 else 0)
        result = 31 * result + contentInset.hashCode()
        return result
    }

    override fun toString(): String {
        return "EnergizedSetting(" +
            "thumbnailWidth=$thumbnailWidth, " +
            "thumbnailHeight=$thumbnailHeight, " +
            "thumbnailRadius=$thumbnailRadius, " +
            "coverPosition=$coverPosition, " +
            "coverVisible=$coverVisible, " +
            "contentInset=$contentInset" +
            ")"
    }

    /**
     * Takes the same constructor arguments as StorylyListLayout; each property is computed on
     * first read and then kept.
     */
    internal class EnergizedSettingBuilder(
        config: StorylyConfig,
        barItemStyling: BarItemStyling?,
        groupState: GroupListState?
    ) : StorylyListLayout(config, barItemStyling, groupState) {

        val thumbnailWidth: Int by lazy {
            // Without group state the styling width is ignored and 84 dp becomes pixels; with
            // ratio 2 and a styled width of 100 the result is 200, toInt truncating any fraction.
            val containerRatio = groupState?.ratio ?: return@lazy 84f.dpToPx()
            val defaultThumbnailSize = 84f
            return@lazy ((barItemStyling?.thumbnail?.width ?: defaultThumbnailSize) * containerRatio).toInt()
        }

        val thumbnailHeight: Int by lazy {
            // Same rule as the width with 150 as the default; ratio 1.5 and no styled height give
            // 225.
            val containerRatio = groupState?.ratio ?: return@lazy 150f.dpToPx()
            val defaultThumbnailSize = 150f
            return@lazy ((barItemStyling?.thumbnail?.height ?: defaultThumbnailSize) * containerRatio).toInt()
        }

        val thumbnailRadius: Int by lazy {
            val defaultRadius = 6f
            val containerRatio = groupState?.ratio
            // The styled or default radius is scaled by the ratio, or 6 dp is converted when no
            // ratio exists.
            val ratioRadius = if (containerRatio != null) {
                ((barItemStyling?.thumbnail?.radius ?: defaultRadius) * containerRatio).toInt()
            } else {
                defaultRadius.dpToPx()
            }
            // The radius may not exceed half of the thumbnail width or height
            val maxThumbnailRadius = 0.5f
            val maxWidthRadius = (thumbnailWidth * maxThumbnailRadius).toInt()
            val maxHeightRadius = (thumbnailHeight * maxThumbnailRadius).toInt()
            // Example: ratio 1, radius 60, width 84 and height 150 give min(60, 42, 75) = 42.
            return@lazy minOf(ratioRadius, maxWidthRadius, maxHeightRadius)
        }

        val coverPosition: VerticalPosition by lazy {
            val customPosition = barItemStyling?.thumbnail?.coverPosition
            return@lazy customPosition ?: StorylyDefaults.defaultCoverPosition
        }

        val coverVisible: Boolean by lazy {
            val customVisibility = barItemStyling?.thumbnail?.coverVisible
            // A missing visibility setting shows the cover.
            return@lazy customVisibility ?: true
        }

        val contentInset: Int by lazy {
            // No group state means no inset; ratio 1.5 gives 13.5, truncated to 13.
            val contentRatio = groupState?.ratio ?: return@lazy 0
            val defaultInset = 9f
            return@lazy (defaultInset * contentRatio).toInt()
        }
    }
}
