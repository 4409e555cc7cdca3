/*
 * Reports load failures to the feed view's listener, acting as a (String) -> Unit callback through
 * invoke.
 */
package com.appsamurai.storyly.verticalfeed.core

import android.os.Handler
import android.os.Looper

/**
 * Informs the listener when the vertical feed fails to load data.
 */
internal class LoadFailureNotifier(
    private val feedView: STRVerticalFeedView
) : (String) -> Unit {

    fun reportLoadFailure(errorMessage: String) {
        Handler(Looper.getMainLooper()).post {
            // The listener is read only when the posted task runs on the main thread, so if it is
            // null at that moment the message is dropped.
            feedView.storylyVerticalFeedListener?.verticalFeedLoadFailed(
                feedView,
                errorMessage
            )
        }
    }

    override fun invoke(errorMessage: String) {
        reportLoadFailure(errorMessage)
    }

}
