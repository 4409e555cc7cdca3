/*
 * A no-argument function object that forwards each call to the host's onDismissed.
 */
package com.appsamurai.storyly.verticalfeed.group

internal class DismissListener(private val host: ReelsGroupView) : (() -> Unit) {
    override fun invoke() {
        host.onDismissed()
    }
}
