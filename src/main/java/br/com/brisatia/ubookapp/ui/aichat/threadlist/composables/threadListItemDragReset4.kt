package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo

internal suspend fun threadListItemDragReset4(state: AnchoredDraggableState<Int>) {
    // Suspends until the 600 ms settle to anchor 0 ends or is cancelled.
    state.animateTo(
        targetValue = 0,
        animationSpec = tween(
            durationMillis = 600
        )
    )
}
