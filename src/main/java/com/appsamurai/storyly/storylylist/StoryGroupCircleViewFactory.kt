/*
 * Creates a new package-local StoryGroupView per createView call from the stored context and
 * settings.
 */
package com.appsamurai.storyly.storylylist

import android.content.Context
import com.appsamurai.storyly.config.styling.group.StoryGroupView
import com.appsamurai.storyly.config.styling.group.StoryGroupViewFactory

internal class StoryGroupCircleViewFactory(private val context: Context, private val settings: GroupSetting) : StoryGroupViewFactory() {

    /**
     * Qualified because the imported StoryGroupView name refers to the config base type.
     */
    override fun createView(): StoryGroupView = com.appsamurai.storyly.storylylist.StoryGroupView(context, settings)

}
