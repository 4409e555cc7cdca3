/*
 * Calls the owner's onUserInteractionEnded when invoked, if it is set.
 */
package com.appsamurai.storyly.verticalfeed.layer

internal class UserInteractionEndedCallback(
    private val owner: VerticalFeedLayer,
) : () -> Unit {
    override fun invoke() {
        owner.onUserInteractionEnded?.invoke()
    }
}
