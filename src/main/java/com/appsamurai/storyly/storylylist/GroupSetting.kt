/*
 * GroupSetting holds the resolved settings for a story group list: the list state, the layout
 * mode, and the bar, cover and thumbnail settings, with value equality over all of them.
 * InstanceSettingBuilder fills it in one pass. It reads selectedGroup and layoutMode from its
 * StorylyListLayout base, then builds each nested builder, reads that builder's properties inside
 * run, and passes them to the matching settings constructor. The result can be compared with
 * equals or hashed, so an unchanged configuration can be recognised.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.data.BarItemStyling

/**
 * Equality compares all five fields. viewParams may be null, and then it hashes as 0.
 */
internal class GroupSetting(
    val viewParams: GroupListState?,
    private val type: GroupLayoutMode,
    private val bar: BarSetting,
    private val baseCover: BaseCoverSetting,
    private val energized: ThumbnailSettings
) {

    fun getBar() = bar

    fun getBaseCover() = baseCover

    fun getEnergized() = energized

    fun getType() = type

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupSetting) return false

        // Kotlin's != is null-safe, so two settings that both have no list state match here.
        // Otherwise GroupListState.equals decides, and it compares ratio with compareTo.
        if (viewParams != other.viewParams) return false
        if (type != other.type) return false
        if (bar != other.bar) return false
        if (baseCover != other.baseCover) return false
        if (energized != other.energized) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are mixed in the same order equals checks them, multiplying by 31 each step, so
        // equal settings always give equal hashes; with no list state the first term is 0.
        var result = viewParams?.hashCode() ?: 0
        result = 31 * result + type.hashCode()
        result = 31 * result + bar.hashCode()
        result = 31 * result + baseCover.hashCode()
        result = 31 * result + energized.hashCode()
        return result
    }

    /**
     * The text labels the class InstanceSetting and viewParams as view, so search logs by those
     * names.
     */
    override fun toString(): String {
        return "InstanceSetting(" +
            "view=$viewParams, " +
            "type=$type, " +
            "bar=$bar, " +
            "baseCover=$baseCover, " +
            "energized=$energized" +
            ")"
    }

    /**
     * The constructor arguments go straight to the StorylyListLayout base, which is where build
     * finds config, groupData, selectedGroup and layoutMode.
     */
    internal class InstanceSettingBuilder(
        config: StorylyConfig,
        groupData: BarItemStyling?,
        selectedGroup: GroupListState?
    ) : StorylyListLayout(config, groupData, selectedGroup) {

        /**
         * Each call makes fresh sub-builders, all fed the same config, styling and state, so every
         * part derives from one input.
         */
        fun build(): GroupSetting {
            return GroupSetting(
                viewParams = selectedGroup,
                type = layoutMode,
                bar = BarSetting.BarSettingValues(config, groupData, selectedGroup).run {
                    // run makes the BarSettingValues instance the receiver, so unqualified names
                    // such as orientation or initialIndex resolve to its properties.
                    BarSetting(
                        orientation = orientation,
                        sectionSize = sectionCount,
                        horizontalSpace = horizontalSpacing,
                        verticalSpace = verticalSpacing,
                        initialIndex = initialIndex,
                        verticalStartPadding = verticalStartPadding,
                        verticalEndPadding = verticalEndPadding,
                        horizontalStartPadding = horizontalStartPadding,
                        horizontalEndPadding = horizontalEndPadding
                    )
                },
                baseCover = BaseCoverSetting.DefaultCoverSetting(config, groupData, selectedGroup).run {
                    // iconSize is a pair: first becomes iconWidth and second iconHeight.
                    BaseCoverSetting(
                        groupSize = groupSize,
                        iconWidth = iconSize.first,
                        iconHeight = iconSize.second,
                        iconSpacerSize = customIconSizes,
                        iconRadius = iconCornerRadius,
                        iconBorderSize = borderWidth,
                        iconToTitleSpacer = titleTopMargin,
                        pinSize = pinSize,
                        iconBackgroundColor = iconBackgroundColor,
                        thematicIconLabel = thematicIconLabel,
                        seenTitleColor = titleSeenColor,
                        unseenTitleColor = titleNotSeenColor,
                        seenBorderColor = borderSeenColors,
                        unseenBorderColor = borderUnseenColors,
                        borderAnimation = borderAnimation,
                        pinIconVisible = pinIconVisible,
                        pinIcon = pinIcon,
                        pinColor = pinColor,
                        pinBackgroundColor = pinBackgroundColor,
                        pinOffset = pinOffset,
                        pinRadius = pinRadius,
                        badgeRadius = badgeRadius,
                        badgePosition = pinPosition,
                        badgeTextSize = badgeTextSize,
                        badgeTypeface = badgeFont,
                        badgeAlignment = badgePosition,
                        contentOffset = defaultOffset,
                        textSettings = TextSettings.TitleSettings(config, groupData, selectedGroup).run {
                            // This run is nested inside the cover builder's run, so an unqualified
                            // name resolves to a TitleSettings property first and to the outer
                            // cover builder only if TitleSettings lacks it.
                            TextSettings(
                                titleTypeface = textFont,
                                titleVisible = titleVisible,
                                titleGravity = titleGravity,
                                titleTextSize = titleTextSize,
                                titleLineHeight = titleLineHeight,
                                titleLineCount = titleLineCount,
                                titleMinLineCount = titleMinLineCount,
                                titleMaxLineCount = titleMaxLineCount
                            )
                        }
                    )
                },
                energized = ThumbnailSettings.EnergizedSettingBuilder(config, groupData, selectedGroup).run {
                    // These are EnergizedSettingBuilder lazies, each computed once on first read.
                    // Reading thumbnailRadius also forces width and height, because it caps the
                    // radius at half of each. With no selected group, width and height become 84
                    // and 150 through dpToPx, and contentInset becomes 0.
                    ThumbnailSettings(
                        thumbnailWidth = thumbnailWidth,
                        thumbnailHeight = thumbnailHeight,
                        thumbnailRadius = thumbnailRadius,
                        coverPosition = coverPosition,
                        coverVisible = coverVisible,
                        contentInset = contentInset
                    )
                }
            )
        }
    }
}
