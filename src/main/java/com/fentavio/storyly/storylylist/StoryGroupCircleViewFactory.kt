package com.fentavio.storyly.storylylist

import android.content.Context
import com.fentavio.storyly.config.styling.group.StoryGroupView
import com.fentavio.storyly.config.styling.group.StoryGroupViewFactory

internal class StoryGroupCircleViewFactory(private val context: Context, private val settings: GroupSetting) : StoryGroupViewFactory() {

    /**
     * The name is fully qualified because the imported StoryGroupView shadows this package's class
     * of the same name.
     */
    override fun createView(): StoryGroupView = com.fentavio.storyly.storylylist.StoryGroupView(context, settings)

}
