/*
 * Resolves how story group titles look. TitleSettings computes font, visibility, gravity, text
 * size, line height and line counts lazily, each once on first read. When layoutMode is None the
 * values come from config.group with defaults, otherwise from the bar styling. When a group state
 * is given, text size and line height scale with its ratio, and the min and max line counts build
 * on the line count.
 */
package com.appsamurai.storyly.storylylist

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import com.appsamurai.storyly.StoryGroupSize
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.data.TextAlignment
import com.appsamurai.storyly.util.displayMetrics
import com.appsamurai.storyly.util.roundToDensityPx

internal data class TextSetting(
    val font: Typeface,
    val isVisible: Boolean,
    val alignment: Int,
    val size: Float,
    val lineHeight: Float,
    val lineCount: Int,
    val minLineCount: Int,
    val maxLineCount: Int,
) {

    internal class TitleSettings(
        config: StorylyConfig,
        styling: BarItemStyling?,
        groupState: GroupListState?,
    ) : StorylyListLayout(
        config = config,
        styling = styling,
        groupState = groupState
    ) {

        val titleTypeface by lazy {
            val f = config.group.titleTypeface ?: Typeface.DEFAULT
            return@lazy if (layoutMode != GroupLayoutMode.None) {
                styling?.titleTypeface ?: Typeface.DEFAULT
            } else f
        }

        val titleVisible by lazy {
            val v = config.group.isTitleVisible ?: true
            return@lazy if (layoutMode != GroupLayoutMode.None) {
                styling?.isTitleVisible ?: true
            } else v
        }

        /**
         * Without styling the title is always top-centered, and a styling with no alignment also
         * falls back to top-center.
         */
        val titleGravity by lazy {
            if (layoutMode == GroupLayoutMode.None) {
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            } else {
                when (styling?.titleAlignment) {
                    TextAlignment.Start -> Gravity.TOP or Gravity.START
                    TextAlignment.Center -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    TextAlignment.End -> Gravity.TOP or Gravity.END
                    null -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }
            }
        }

        /**
         * A config size is a unit and value pair converted to pixels with the display metrics; a
         * missing value falls back to 11 or 12 density-rounded pixels for Small or other group
         * sizes.
         */
        val titleTextSize by lazy {
            val size = config.group.titleTextSize?.let {
                val size = it.second?.toFloat()
                if (size == null) null else TypedValue.applyDimension(
                    it.first,
                    size,
                    displayMetrics
                )
            } ?: run {
                val value = if (config.group.size == StoryGroupSize.Small) {
                    11f.roundToDensityPx()
                } else {
                    12f.roundToDensityPx()
                }
                value
            }
            // With a group state the config size is ignored: the styling size, or
            // 7f.pickFloat(9f), is multiplied by the ratio, so a base of 9 at ratio 2 gives 18.
            return@lazy if (groupState != null) {
                val baseSize = styling?.titleTextSize ?: 7f.pickFloat(9f)
                val scaledSize = baseSize * groupState.ratio
                scaledSize
            } else {
                size
            }
        }

        val titleLineHeight by lazy {
            // This is 1.25 times the text size, for example 22.5 for a size of 18.
            titleTextSize * 1.25f
        }

        val titleLineCount by lazy {
            val count = config.group.titleLineCount ?: 2
            return@lazy if (layoutMode != GroupLayoutMode.None) {
                styling?.titleLineCount ?: 2.pickInt(1)
            } else {
                count
            }
        }

        val titleMinLineCount by lazy {
            val count = config.group.titleMinLineCount ?: titleLineCount
            // With styling, min and max lines both equal titleLineCount, so titles keep a fixed
            // line count; without it, the config values default to titleLineCount.
            return@lazy if (layoutMode != GroupLayoutMode.None) {
                titleLineCount
            } else {
                count
            }
        }

        val titleMaxLineCount by lazy {
            val count = config.group.titleMaxLineCount ?: titleLineCount
            return@lazy if (layoutMode != GroupLayoutMode.None) {
                titleLineCount
            } else {
                count
            }
        }
    }
}
