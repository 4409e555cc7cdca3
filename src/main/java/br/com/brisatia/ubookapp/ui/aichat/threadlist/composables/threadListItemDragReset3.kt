package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState

/**
 * Compose 1.7's animateTo takes no animation spec, so the 600 ms settle is driven here through
 * anchoredDrag, which is what animateTo(targetValue, animationSpec) does in later versions.
 */
@OptIn(ExperimentalFoundationApi::class)
internal suspend fun threadListItemDragReset3(state: AnchoredDraggableState<Int>) {
    // Suspends until the 600 ms settle to anchor 0 ends or is cancelled.
    state.anchoredDrag(targetValue = 0) { anchors, target ->
        animate(
            initialValue = state.requireOffset(),
            targetValue = anchors.positionOf(target),
            animationSpec = tween(
                durationMillis = 600
            )
        ) { value, velocity -> dragTo(value, velocity) }
    }
}
