// Stands in for dev.chrisbanes.haze (haze-android), whose served versions need a newer Compose.
package dev.chrisbanes.haze

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.Dp

/**
 * Holds what a blurred backdrop reads from its source; this stand-in blurs nothing, so it holds
 * no state.
 */
@Stable
class HazeState

/**
 * A colour laid over the backdrop.
 */
data class HazeTint(val color: Color)

/**
 * How a backdrop looks: its blur radius, tint and noise. Only the tint is drawn here.
 */
data class HazeStyle(
    val backgroundColor: Color = Color.Unspecified,
    val tint: HazeTint? = null,
    val blurRadius: Dp = Dp.Unspecified,
    val noiseFactor: Float = -1f,
)

/**
 * Paints the style's tint behind the content in place of a blurred backdrop.
 */
fun Modifier.hazeEffect(state: HazeState? = null, style: HazeStyle = HazeStyle()): Modifier =
    drawBehind {
        /**
         * The state argument is never read and nothing is blurred, whereas the library's
         * hazeEffect blurs the content that hazeSource marks with that state.
         */
        if (style.backgroundColor.isSpecified) drawRect(style.backgroundColor)
        style.tint?.color?.takeIf { it.isSpecified }?.let { drawRect(it) }
    }
