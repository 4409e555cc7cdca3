package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class forwarding to the onUserInteractionStarted callback of the LayerContainer class.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 */
class InteractionStartedLambda(
    private val presenter: LayerContainer
) : (() -> Unit) {
    override fun invoke() {
        // Does nothing when onUserInteractionStarted is null.
        presenter.onUserInteractionStarted?.invoke()
    }
}
