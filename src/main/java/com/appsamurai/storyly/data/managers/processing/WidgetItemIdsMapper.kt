/*
 * Returns the itemId of each child in storyGroups, or null when the group or that list is null.
 */
package com.appsamurai.storyly.data.managers.processing

import com.appsamurai.storyly.data.StoryGroup

internal class WidgetItemIdsMapper : (StoryGroup?) -> List<Any>? {
    override fun invoke(group: StoryGroup?): List<Any>? {
        return group?.storyGroups?.map { item ->
            item.itemId()
        }
    }
}
