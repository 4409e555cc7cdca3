/*
 * Holds the resolved layout values for a story group bar and the rules that compute them.
 * BarSettingValues extends StorylyListLayout and works out each value lazily, once, on first read.
 * It draws on three sources: the StorylyConfig bar settings, an optional BarItemStyling and an
 * optional GroupListState. When a group state is present, the styling value, or a fallback picked
 * by pickFloat, is multiplied by the state's scale and replaces the config value. Otherwise the
 * config value or a density-rounded default is used.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.StoryGroupSize
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.util.roundToDensityPx

internal data class BarSetting(
    val orientation: StoryGroupListOrientation,
    val sections: Int,
    val horizontalItemPadding: Int,
    val verticalItemPadding: Int,
    val backgroundColor: Int,
    val marginTop: Int,
    val marginBottom: Int,
    val marginStart: Int,
    val marginEnd: Int
) {

    class BarSettingValues(
        config: StorylyConfig,
        barItemStyling: BarItemStyling?,
        groupState: GroupListState?
    ) : StorylyListLayout(config, barItemStyling, groupState) {

        /**
         * Any layout mode other than None takes the section count from the item styling, and None
         * takes it from the bar config; either way a missing value falls back to one section.
         */
        val sectionCount by lazy {
            if (layoutMode != GroupLayoutMode.None) {
                barItemStyling?.sectionCount ?: 1
            } else {
                config.bar.section ?: 1
            }
        }

        /**
         * Config padding wins over the size default, which is 15 density-rounded units for Small
         * groups and 10 for any other size.
         */
        val horizontalSpacing by lazy {
            val paddingBetweenItems = when (groupSize) {
                StoryGroupSize.Small -> {
                    val small = roundToDensityPx(15f)
                    config.bar.horizontalPaddingBetweenItems ?: small
                }

                else -> {
                    val large = roundToDensityPx(10f)
                    config.bar.horizontalPaddingBetweenItems ?: large
                }
            }
            val cusSpacing =
                barItemStyling?.horizontalSpacing ?: pickFloat(6f, 13f)
            // With a group state, the scaled and truncated styling spacing replaces the config
            // value entirely; for example, spacing 13 at scale 1.5 gives 19.
            groupState?.let { (cusSpacing * it.scale).toInt() } ?: paddingBetweenItems
        }

        /**
         * Resolved the same way as horizontalSpacing, but from the vertical config and styling
         * values.
         */
        val verticalSpacing by lazy {
            val paddingBetweenItems = when (groupSize) {
                StoryGroupSize.Small -> {
                    val small = roundToDensityPx(15f)
                    config.bar.verticalPaddingBetweenItems ?: small
                }

                else -> {
                    val large = roundToDensityPx(10f)
                    config.bar.verticalPaddingBetweenItems ?: large
                }
            }

            val cusSpacing =
                barItemStyling?.verticalSpacing ?: pickFloat(6f, 13f)
            groupState?.let { (cusSpacing * it.scale).toInt() } ?: paddingBetweenItems
        }

        /**
         * Starts at the first item when the styling gives no initial index.
         */
        val initialIndex by lazy {
            barItemStyling?.initialIndex ?: 0
        }

        /**
         * Only a vertical bar gets a config or default start edge padding, and any other
         * orientation gets 0. A group state then replaces that value with the scaled styling
         * value, even on a horizontal bar; for example, 5 at scale 2 gives 10.
         */
        val verticalStartPadding by lazy {
            var verticalStartPadding = if (orientation == StoryGroupListOrientation.Vertical) {
                val small = roundToDensityPx(8f)
                config.bar.verticalEdgePadding ?: small
            } else {
                0
            }
            if (groupState != null) {
                val verticalEdgePadding =
                    barItemStyling?.verticalStartPadding ?: pickFloat(5f, 12f)
                verticalStartPadding =
                    (verticalEdgePadding * groupState.scale).toInt()
            }
            verticalStartPadding
        }

        /**
         * Mirrors verticalStartPadding but reads the styling's end padding.
         */
        val verticalEndPadding by lazy {
            var verticalEndPadding = if (orientation == StoryGroupListOrientation.Vertical) {
                val small = roundToDensityPx(8f)
                config.bar.verticalEdgePadding ?: small
            } else {
                0
            }

            if (groupState != null) {
                val verticalEdgePadding =
                    barItemStyling?.verticalEndPadding ?: pickFloat(5f, 12f)
                verticalEndPadding =
                    (verticalEdgePadding * groupState.scale).toInt()
            }
            verticalEndPadding
        }

        /**
         * Horizontal counterpart of verticalStartPadding: without a group state it is nonzero only
         * for a horizontal bar, and its scaled fallback pair is 10 or 12 rather than 5 or 12.
         */
        val horizontalStartPadding by lazy {
            var horizontalStartPadding = if (orientation == StoryGroupListOrientation.Horizontal) {
                val small = roundToDensityPx(8f)
                config.bar.horizontalEdgePadding ?: small
            } else {
                0
            }
            if (groupState != null) {
                val horizontalEdgePadding =
                    barItemStyling?.horizontalStartPadding ?: pickFloat(10f, 12f)
                horizontalStartPadding =
                    (horizontalEdgePadding * groupState.scale).toInt()
            }
            horizontalStartPadding
        }

        /**
         * Mirrors horizontalStartPadding but reads the styling's end padding.
         */
        val horizontalEndPadding by lazy {
            var horizontalEndPadding = if (orientation == StoryGroupListOrientation.Horizontal) {
                val small = roundToDensityPx(8f)
                config.bar.horizontalEdgePadding ?: small
            } else {
                0
            }

            if (groupState != null) {
                val horizontalEdgePadding =
                    barItemStyling?.horizontalEndPadding ?: pickFloat(10f, 12f)
                horizontalEndPadding =
                    (horizontalEdgePadding * groupState.scale).toInt()
            }
            horizontalEndPadding
        }
    }
}
