/*
 * When invoked, queues a ClientAutomatedShoppableUpdate processing request on the given manager.
 */
package com.appsamurai.storyly.data.managers.processing

internal class ShoppableUpdateTrigger(private val manager: DataProcessingManager) : () -> Unit {
    override fun invoke() {
        manager.enqueueProcessing(RequestType.ClientAutomatedShoppableUpdate)
    }
}
