/*
 * Adds a ripple-only modifier for elements whose content takes the clicks.
 */
package br.com.brisatia.ubookapp.ui.common.composables.extensions

import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Shows the press ripple of [interactionSource] on this element, clipped to rounded corners when
 * [isRounded]. It takes no click of its own: the element's content handles the clicks, and the
 * ripple follows the presses reported to [interactionSource].
 */
fun Modifier.repeatingClickable(
    interactionSource: MutableInteractionSource,
    isRounded: Boolean = false
): Modifier {
    // Clipping first keeps the ripple drawn by indication inside the 8 dp corners; without
    // isRounded it covers the element's rectangular bounds.
    val clipped = if (isRounded) clip(RoundedCornerShape(8.dp)) else this
    return clipped.indication(interactionSource, ripple())
}
