/*
 * Hosts a single story group view inside a FrameLayout. The constructor picks a view factory,
 * creates the view and adds it at wrap-content size. After that, each assignment to
 * storylyGroupItem repopulates that view with the item's story group, so setting the item is what
 * refreshes the display.
 */
package com.appsamurai.storyly.storylylist

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.appsamurai.storyly.config.StorylyConfig
import com.appsamurai.storyly.config.styling.group.StoryGroupView
import com.appsamurai.storyly.data.StorylyGroupItem
import kotlin.properties.Delegates

internal class StorylyGroupItemView : FrameLayout {

    val config: StorylyConfig

    val setting: GroupSetting

    internal var storyGroupView: StoryGroupView? = null

    /**
     * Fires on every assignment, even when the new item equals the old one; a null item populates
     * the view with null.
     */
    var storylyGroupItem: StorylyGroupItem? by Delegates.observable<StorylyGroupItem?>(null) { _, _, _ ->
        storyGroupView?.populateView(
            storylyGroupItem?.storyGroup
        )
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
        config: StorylyConfig,
        setting: GroupSetting
    ) : super(
        context,
        attrs,
        defStyle
    ) {
        this.config = config
        this.setting = setting

        // A factory supplied in config overrides both built-in factories; the layout mode only
        // decides which built-in one is used, circle or default.
        storyGroupView = when (setting.layoutMode) {
            GroupLayoutMode.Circle -> config.group.groupViewFactory
                ?: StoryGroupCircleViewFactory(context, setting)

            else -> config.group.groupViewFactory
                ?: StoryGroupDefaultViewFactory(context, setting)
        }.createView()
        addView(storyGroupView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }
}
