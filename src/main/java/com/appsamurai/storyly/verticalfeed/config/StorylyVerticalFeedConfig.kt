package com.appsamurai.storyly.verticalfeed.config

import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.config.styling.story.StoryStyling
import com.appsamurai.storyly.verticalfeed.config.bar.StorylyVerticalFeedBarStyling
import com.appsamurai.storyly.verticalfeed.config.customization.StorylyVerticalFeedCustomization
import com.appsamurai.storyly.verticalfeed.config.group.StorylyVerticalFeedGroupStyling

/**
 * StorylyVerticalFeedConfig is a config class only for StorylyVerticalFeedPresenterView.
 * With this config class, StorylyVerticalFeedPresenterView is customized
 **/
class StorylyVerticalFeedConfig internal constructor(builder: Builder) : STRConfig(builder) {
    /**
     * A null value means no maximum item count was set on the builder.
     */
    internal var maxItemCount: Int? = builder.maxItemCount
    internal var bar: StorylyVerticalFeedBarStyling = builder.barStyling
    internal var group: StorylyVerticalFeedGroupStyling = builder.groupStyling
    /**
     * Orientation lives on the bar styling, so setting it here also changes the bar, and the two
     * values cannot drift apart.
     */
    internal override var orientation: StoryGroupListOrientation
        set(value) {
            bar.orientation = value
        }
        get() = bar.orientation

    /**
     * If the story styling is not a vertical feed customization, a fresh default is built on each
     * read; changes made to that fallback are not kept.
     */
    internal val verticalFeedStyling: StorylyVerticalFeedCustomization
        get() = story as? StorylyVerticalFeedCustomization
            ?: StorylyVerticalFeedCustomization.Builder().build()

    /**
     * The sidebar is shown when either the like button or the share button is visible.
     */
    internal fun hasSidebar(): Boolean =
        verticalFeedStyling.isLikeButtonVisible || verticalFeedStyling.isShareButtonVisible

    /**
     * This class can be used be set max visible max story item limit and vertical feed item styling.
     * An [maxItemCount] value can be set
     * An [storyStyling] value can be set
     **/
    class Builder : STRConfig.Builder<Builder>() {
        internal var maxItemCount: Int? = null

        /**
         * The default story styling is a vertical feed customization, so verticalFeedStyling
         * returns it without falling back.
         */
        override var storyStyling: StoryStyling = StorylyVerticalFeedCustomization.Builder().build()
        internal var groupStyling: StorylyVerticalFeedGroupStyling =
            StorylyVerticalFeedGroupStyling.Builder().build()
        internal var barStyling: StorylyVerticalFeedBarStyling =
            StorylyVerticalFeedBarStyling.Builder().build()

        /**
         * An [count] value can be set for [maxItemCount] custom value.
         **/
        fun setMaxItemCount(count: Int): Builder {
            // The count is stored as given, with no range check; zero and negative values are
            // accepted.
            maxItemCount = count
            return this
        }

        /**
         * A [styling] value can be set for [barStyling] custom value.
         **/
        fun setVerticalFeedBarStyling(styling: StorylyVerticalFeedBarStyling): Builder {
            barStyling = styling
            return this
        }

        /**
         * A [styling] value can be set for [groupStyling] custom value.
         **/
        fun setVerticalFeedGroupStyling(styling: StorylyVerticalFeedGroupStyling): Builder {
            groupStyling = styling
            return this
        }

        /**
         * A [styling] value can be set for [storyStyling] custom value.
         **/
        fun setVerticalFeedStyling(styling: StorylyVerticalFeedCustomization): Builder {
            storyStyling = styling
            return this
        }

        /**
         * The config copies the builder's current values, so later builder changes do not reach
         * configs that are already built.
         */
        override fun build(): StorylyVerticalFeedConfig =
            StorylyVerticalFeedConfig(this)
    }
}
