/*
 * Orders Story values by their order field, ascending, for sorting lists of stories.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

internal class OrderComparator : Comparator<Story> {
    override fun compare(
        story1: Story,
        story2: Story
    ): Int {
        return compareValues(story1.order, story2.order)
    }
}
