/*
 * Supplies the default story group view: each createView call builds a new StoryGroupDefaultView
 * from the stored context and group settings.
 */
package com.appsamurai.storyly.storylylist

import android.content.Context
import com.appsamurai.storyly.config.styling.group.StoryGroupView
import com.appsamurai.storyly.config.styling.group.StoryGroupViewFactory

internal class StoryGroupDefaultViewFactory(
    val context: Context,
    val settings: GroupSetting
) : StoryGroupViewFactory() {

    override fun createView(): StoryGroupView {
        return StoryGroupDefaultView(context, settings)
    }
}
