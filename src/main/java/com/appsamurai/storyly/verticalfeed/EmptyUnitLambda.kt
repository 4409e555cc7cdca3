/*
 * Shared no-argument function object whose invocation has no effect, usable as a default callback.
 */
package com.appsamurai.storyly.verticalfeed

internal object EmptyUnitLambda : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
