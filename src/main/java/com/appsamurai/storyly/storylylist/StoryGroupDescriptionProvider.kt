/*
 * Builds the accessibility description for a story group item view: its 1-based position, the
 * total count, its title and a seen or unseen word, in a pinned or unpinned template.
 */
package com.appsamurai.storyly.storylylist

import android.view.View
import com.appsamurai.storyly.R

internal class StoryGroupDescriptionProvider(private val adapter: StorylyListRecyclerView.StorylyAdapter) : (View) -> String {

    override fun invoke(itemView: View): String {
        // Views that are not group items, or that hold no item, get an empty string.
        val storyItem = (itemView as? StorylyGroupItemView)?.storylyGroupItem ?: return ""
        val groupIndex = adapter.items().indexOfFirst { item -> item?.id == storyItem.id }

        return adapter.recyclerView.localizationManager.getString(
            stringResource = if(storyItem.pinned) {
                R.string.st_desc_story_group_pinned
            } else {
                R.string.st_desc_story_group_unpinned
            },
            groupIndex + 1,
            adapter.items().size,
            storyItem.title,
            adapter.recyclerView.localizationManager.getString(if (storyItem.seen) R.string.st_desc_seen else R.string.st_desc_unseen)
        )
    }
}
