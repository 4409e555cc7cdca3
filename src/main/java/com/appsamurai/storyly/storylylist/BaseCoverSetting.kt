/*
 * Builds the visual settings for a story group cover: its size, corner radius, border, title
 * colours, pin and badge. BaseCoverSetting is an immutable bundle of resolved values, and
 * resolveIconSize chooses the size for one item from it. DefaultCoverSetting, a StorylyListLayout
 * subclass, computes each value lazily from up to three sources in order: per-layout
 * BarItemStyling, config.group and StorylyDefaults. When scaleResult is present, sizes come from
 * base design numbers multiplied by scaleResult.scale. Several lazies read each other, such as
 * iconSize feeding the corner radius and the animation, so declaration order does not matter and
 * each value is computed once, on first read.
 */
package com.appsamurai.storyly.storylylist

import android.graphics.Color
import android.graphics.PointF
import android.graphics.Typeface
import com.appsamurai.storyly.StoryGroupAnimation
import com.appsamurai.storyly.StoryGroupCustomIconType
import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.StoryGroupSize
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.data.PinIconType
import com.appsamurai.storyly.data.Position
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.util.roundToDensityPx
import kotlin.math.min

/**
 * Resolved cover values in pixels and colour ints; being a data class it gives value equality and
 * copy over all these fields.
 */
data class BaseCoverSetting(
    val size: StoryGroupSize,
    val width: Int,
    val height: Int,
    val customIconSizeMap: Map<StoryGroupCustomIconType, FloatSize>,
    val borderRadius: Int,
    val borderWidth: Int,
    val borderSpace: Int,
    val titleTopMargin: Int,
    val backgroundColor: Int,
    val thematicIconLabel: String?,
    val textSeenColor: Int,
    val textUnseenColor: Int,
    val borderSeenColors: List<Int>,
    val borderUnseenColors: List<Int>,
    val borderAnimation: StoryGroupAnimation,
    val pinIconVisible: Boolean,
    val pinIcon: PinIconType,
    val pinBackgroundColor: Int,
    val pinColor: Int,
    val pinOffset: PointF,
    val pinSize: Int,
    val pinRadius: Int,
    val pinPosition: Position,
    val badgeTextSize: Float,
    val badgeFont: Typeface,
    val badgePosition: Position,
    val badgeOffset: PointF,
    val text: StoryGroupText
) {
    /**
     * A pinned item uses its Pinned entry from customIconSizeMap when one exists; otherwise,
     * including a null item or a missing entry, it falls back to width by height.
     */
    fun resolveIconSize(item: StorylyGroupItem?): FloatSize =
        if (item?.pinned == true) {
            customIconSizeMap[StoryGroupCustomIconType.Pinned]
        } else {
            null
        } ?: FloatSize(width, height)

    /**
     * Works out cover values from config, optional bar styling and optional scale state;
     * groupSize, layoutMode, orientation, pickFloat and pickInt come from StorylyListLayout.
     */
    class DefaultCoverSetting(
        config: StorylyConfig,
        storylyLayoutItem: BarItemStyling?,
        scaleResult: GroupListState?
    ) : StorylyListLayout(
        config, storylyLayoutItem, scaleResult
    ) {
        // Width and height as a pair, read by customIconSizes, iconCornerRadius and
        // borderAnimation.
        val iconSize: Pair<Int, Int> by lazy {
            // Without scale state the size follows groupSize: Small is roundToDensityPx(60f)
            // square, Large is 80, and Custom takes config.group.iconWidth and iconHeight, each
            // falling back to 80 on its own.
            val (iconWidth, iconHeight) = when (groupSize) {
                StoryGroupSize.Small -> roundToDensityPx(60f) to roundToDensityPx(60f)
                StoryGroupSize.Custom -> {
                    (config.group.iconWidth ?: roundToDensityPx(80f)) to
                        (config.group.iconHeight ?: roundToDensityPx(80f))
                }
                StoryGroupSize.Large -> roundToDensityPx(80f) to roundToDensityPx(80f)
            }


            // With scale state groupSize is ignored and the size is the styling width or height
            // times scale, truncated by toInt; for example, width 47 at scale 1.5 gives 70.5,
            // which becomes 70.
            scaleResult?.let {
                val baseDesignBorderHeight = pickFloat(47f, 45f)
                val baseDesignBorderWidth = pickFloat(
                    47f,
                    45f
                )
                val settingWidth = storylyLayoutItem?.width ?: baseDesignBorderWidth
                val settingHeight = storylyLayoutItem?.height ?: baseDesignBorderHeight

                val scaledWidth = settingWidth * scaleResult.scale
                val scaledHeight = settingHeight * scaleResult.scale

                Pair(scaledWidth.toInt(), scaledHeight.toInt())
            } ?: Pair(iconWidth, iconHeight)
        }

        // Stays empty unless layoutMode is None or customIconSizeList is set.
        val customIconSizes: Map<StoryGroupCustomIconType, FloatSize> by lazy {
            if (layoutMode != GroupLayoutMode.None) return@lazy emptyMap()

            config.group.customIconSizeList?.let { sizeList ->
                val sizes = LinkedHashMap<StoryGroupCustomIconType, FloatSize>()
                // A horizontal list keeps iconSize height and takes it.size as the width, and a
                // vertical list does the reverse; other orientations add nothing. A repeated type
                // overwrites the earlier value but keeps its first insertion position.
                sizeList.forEach {
                    when (orientation) {
                        StoryGroupListOrientation.Horizontal ->
                            sizes[it.type] = FloatSize(it.size, iconSize.second)

                        StoryGroupListOrientation.Vertical ->
                            sizes[it.type] = FloatSize(iconSize.first, it.size)

                        else -> {}
                    }
                }
                sizes
            } ?: emptyMap()
        }

        // Small and Large use half the icon width, which makes a circle, while Custom uses
        // config.group.iconCornerRadius or roundToDensityPx(40f); with scale state, the styling
        // radius or a pickFloat base is scaled instead.
        val iconCornerRadius: Int by lazy {
            val iconBorderRadius = when (groupSize) {
                StoryGroupSize.Small -> (iconSize.first * 0.5f).toInt()
                StoryGroupSize.Custom -> config.group.iconCornerRadius
                    ?: roundToDensityPx(40f)

                StoryGroupSize.Large -> (iconSize.first * 0.5f).toInt()
            }

            val cornerRadius = scaleResult?.let {
                val baseDIconBorderRadius = pickFloat(
                    23.5f,
                    22.5f
                )
                val scalediconBorderRadius =
                    (storylyLayoutItem?.iconCornerRadius
                        ?: baseDIconBorderRadius) * scaleResult.scale
                scalediconBorderRadius.toInt()
            } ?: iconBorderRadius

            // Clamps to half the shorter side so the rounding never exceeds the shape; for
            // example, radius 40 on an 80 by 60 icon gives min(40, min(40, 30)) = 30.
            min(
                cornerRadius,
                min(
                    (iconSize.first * 0.5f).toInt(),
                    (iconSize.second * 0.5f).toInt()
                )
            )
        }

        // Border thickness, which titleTopMargin reads: roundToDensityPx(3f) normally, or the
        // styling borderWidth (base 1.5) times scale.
        val borderWidth: Int by lazy {
            val borderWidth = roundToDensityPx(3f)

            scaleResult?.let {
                val baseDIconBorderRadius = pickFloat(1.5f, 1.5f)
                val scaledBorderWidth =
                    (storylyLayoutItem?.borderWidth
                        ?: baseDIconBorderRadius) * scaleResult.scale
                scaledBorderWidth.toInt()
            } ?: borderWidth
        }

        // The gap under the icon always adds half of borderWidth; for example, with base 1.5,
        // scale 2 and borderWidth 3, the result is 3 + 1.5 = 4.5, which truncates to 4.
        val titleTopMargin: Int by lazy {
            val iconTextTopMargin =
                (roundToDensityPx(2f) + (borderWidth * 0.5f)).toInt()

            scaleResult?.let {
                val baseDIconBorderRadius = pickFloat(
                    1.5f,
                    1f
                )
                val scaledTextBorderMargin =
                    (storylyLayoutItem?.titleTopMargin
                        ?: baseDIconBorderRadius) * scaleResult.scale
                (scaledTextBorderMargin + (borderWidth * 0.5f)).toInt()
            } ?: iconTextTopMargin
        }

        // Small groups get roundToDensityPx(3f) and other sizes 6; the scale path ignores
        // groupSize.
        val pinSize: Int by lazy {
            val iconPinSize = when (groupSize) {
                StoryGroupSize.Small -> roundToDensityPx(3f)
                else -> roundToDensityPx(6f)
            }


            scaleResult?.let {
                val baseSize = pickFloat(
                    3f,
                    3f
                )
                val scaledBadgeSize = (storylyLayoutItem?.pinSize
                    ?: baseSize) * scaleResult.scale
                scaledBadgeSize.toInt()
            } ?: iconPinSize
        }


        // With layoutMode None the order is styling, then config.group, then the default; any
        // other mode skips config.group. The title and border colours below follow the same
        // pattern.
        val iconBackgroundColor: Int by lazy {
            val iconBorderRadius = (storylyLayoutItem?.backgroundColor
                ?: config.group.iconBackgroundColor
                ?: StorylyDefaults.iconBackgroundColor)

            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.backgroundColor
                    ?: StorylyDefaults.iconBackgroundColor
            } else iconBorderRadius
        }

        val thematicIconLabel: String? by lazy {
            config.group.iconThematicImageLabel
        }

        val titleSeenColor: Int by lazy {
            val iconTextSeenColor =
                (storylyLayoutItem?.titleSeenColor
                    ?: config.group.titleSeenColor ?: Color.BLACK)
            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.titleSeenColor
                    ?: Color.BLACK
            } else iconTextSeenColor
        }

        val titleNotSeenColor: Int by lazy {
            val iconTextSeenColor =
                (storylyLayoutItem?.titleNotSeenColor
                    ?: config.group.titleNotSeenColor ?: Color.BLACK)
            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.titleNotSeenColor
                    ?: Color.BLACK
            } else iconTextSeenColor
        }

        val borderSeenColors: List<Int> by lazy {
            val borderSeenColors = (
                storylyLayoutItem?.borderSeenColors
                    ?: config.group.iconBorderColorSeen
                    ?: StorylyDefaults.borderSeenColors
                )

            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.borderSeenColors
                    ?: StorylyDefaults.borderSeenColors
            } else borderSeenColors
        }

        val borderUnseenColors: List<Int> by lazy {
            val borderUnseenColors = (
                storylyLayoutItem?.borderUnseenColors
                    ?: config.group.iconBorderColorNotSeen
                    ?: StorylyDefaults.borderUnseenColors
                )
            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.borderUnseenColors
                    ?: StorylyDefaults.borderUnseenColors
            } else borderUnseenColors
        }

        // Picks the animation with the same source order as the colours, then may override it.
        val borderAnimation: StoryGroupAnimation by lazy {
            val borderAnimation = (
                storylyLayoutItem?.borderAnimation
                    ?: config.group.iconBorderAnimation
                    ?: StorylyDefaults.borderAnimation
                )

            val storyGroupAnimation = if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.borderAnimation
                    ?: StorylyDefaults.borderAnimation
            } else borderAnimation
            // The animation is kept only for a true circle, with equal sides and a corner radius
            // equal to half the width; an 80 by 80 icon with radius 40 keeps it, and radius 30
            // disables it.
            if (
                iconSize.first != iconSize.second
                || iconCornerRadius != (iconSize.first * 0.5f).toInt()
            ) {
                // disable animations when shapes are not circle shape
                StoryGroupAnimation.Disabled
            } else {
                storyGroupAnimation
            }
        }

        // Unlike its neighbours, this ignores layoutMode and defaults to visible.
        val pinIconVisible: Boolean by lazy {
            storylyLayoutItem?.pinIconVisible
                ?: config.group.pinIconVisible ?: true
        }

        // The styling icon is used only when layoutMode is not None; otherwise the result is
        // always Star.
        val pinIcon: PinIconType by lazy {
            (if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.pinIcon
            } else null)
                ?: PinIconType.Star
        }

        // With layoutMode None the background is always white and config.group is not read.
        val pinBackgroundColor: Int by lazy {
            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.pinBackgroundColor
                    ?: pickInt(
                        StorylyDefaults.pinBackgroundColorMin,
                        StorylyDefaults.pinBackgroundColorMax
                    )
            } else Color.WHITE
        }

        // In the None mode config.group.pinIconColor applies; other modes fall back to pickInt
        // over the min and max defaults.
        val pinColor: Int by lazy {
            val pinIconColor =
                (storylyLayoutItem?.pinColor
                    ?: config.group.pinIconColor
                    ?: StorylyDefaults.pinColor)

            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.pinColor
                    ?: pickInt(
                        StorylyDefaults.pinColorMin,
                        StorylyDefaults.pinColorMax
                    )
            } else pinIconColor
        }

        // pinOffset reads this value; the styling position applies only outside the None mode.
        val pinPosition: Position by lazy {
            (if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.pinPosition
            } else null)
                ?: Position.BottomRight
        }

        // Only Custom groups use the corner-based offset, and it is non-zero only for the four
        // corner positions; for example, radius 40 gives 40 × 0.14909647 ≈ 5.96 on both axes.
        // Small and Large use fixed offsets of 2 and 3.
        val pinOffset: PointF by lazy {
            val baseCornerRadius =
                when (pinPosition) {
                    Position.TopLeft, Position.TopRight,
                    Position.BottomLeft, Position.BottomRight ->
                        iconCornerRadius * 0.14909647f
                    else -> 0f
                }

            when (groupSize) {
                StoryGroupSize.Small -> PointF(
                    roundToDensityPx(2).toFloat(),
                    roundToDensityPx(2).toFloat()
                )
                StoryGroupSize.Large -> PointF(
                    roundToDensityPx(3).toFloat(),
                    roundToDensityPx(3).toFloat()
                )
                StoryGroupSize.Custom -> PointF(baseCornerRadius, baseCornerRadius)
            }
        }

        // Without scale state the badge radius is half of pinRadius, truncated; with it, the
        // styling badgeRadius (or a base of 5.5 or 6) is scaled.
        val badgeRadius: Int by lazy {
            val iconPinRadius = (pinRadius * 0.5f).toInt()

            val badgeSize = scaleResult?.let {
                val baseSize = pickFloat(5.5f, 6f)
                val scaledBadgeSize = (storylyLayoutItem?.badgeRadius
                    ?: baseSize) * scaleResult.scale
                scaledBadgeSize.toInt()
            } ?: iconPinRadius

            min(badgeSize, (pinRadius * 0.5f).toInt())
            badgeSize
        }

        // Read lazily by badgeRadius, so being declared after it is fine; 18 for Small and 21
        // otherwise, or a scaled base of 11 or 12.
        val pinRadius: Int by lazy {
            val iconPinRadius = roundToDensityPx(
                when (groupSize) {
                    StoryGroupSize.Small -> 18f
                    else -> 21f
                }
            )

            scaleResult?.let {
                val baseSize = pickFloat(11f, 12f)
                val scaledBadgeSize = (storylyLayoutItem?.pinRadius
                    ?: baseSize) * scaleResult.scale
                scaledBadgeSize.toInt()
            } ?: iconPinRadius
        }

        // Stays a Float in the scale path, so no truncation happens there; a base of 7 at scale 2
        // gives 14f.
        val badgeTextSize: Float by lazy {
            val iconBadgeTextSize = when (groupSize) {
                StoryGroupSize.Small -> roundToDensityPx(11f)
                else -> roundToDensityPx(12f)
            }.toFloat()

            scaleResult?.let {
                val baseSize = pickFloat(7f, 7f)
                val scaledBadgeSize = (storylyLayoutItem?.badgeTextSize
                    ?: baseSize) * scaleResult.scale
                scaledBadgeSize
            } ?: iconBadgeTextSize
        }

        // In the None mode the badge shares config.group.titleTypeface; otherwise only the styling
        // typeface or Typeface.DEFAULT is used.
        val badgeTypeface: Typeface by lazy {
            val iconBadgeFont = (config.group.titleTypeface ?: Typeface.DEFAULT)

            if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.badgeTypeface ?: Typeface.DEFAULT
            } else iconBadgeFont
        }

        // Defaults to BottomCenter when there is no styling value or layoutMode is None.
        val badgePosition: Position by lazy {
            (if (layoutMode != GroupLayoutMode.None) {
                storylyLayoutItem?.badgePosition
            } else null) ?: Position.BottomCenter
        }

        // A zero offset, created on first read and then returned as the same instance each time.
        val defaultOffset: PointF by lazy {
            PointF(0f, 0f)
        }
    }
}
