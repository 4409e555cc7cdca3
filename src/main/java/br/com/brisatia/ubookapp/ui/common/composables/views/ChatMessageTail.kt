/*
 * Draws a chat bubble's small triangular tail: a square box of the given size, clipped to a
 * triangle path and filled with tailColor. The path is built in pixels from the current density,
 * so it matches the box laid out in dp.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun ChatMessageTail(
    modifier: Modifier = Modifier,
    tailColor: Color,
    direction: TailDirection = TailDirection.Left,
    size: Dp = 8.dp
) {
    // Path coordinates are in pixels, so the dp size is converted first; for example, 8.dp at
    // density 2 gives s = 16.
    val s = with(LocalDensity.current) { size.toPx() }
    // Right-angled triangle whose vertical edge sits on the side given by direction
    val path = Path().apply {
        // For Left the points are (0,0), (0,s), (s,s); Right mirrors them to (s,0), (s,s), (0,s).
        moveTo(if (direction == TailDirection.Left) 0f else s, 0f)
        lineTo(if (direction == TailDirection.Left) 0f else s, s)
        lineTo(if (direction == TailDirection.Left) s else 0f, s)
        close()
    }
    val tailShape = TailShape(path)
    // The clip comes before background, so only the triangle is filled.
    Box(
        modifier
            .clip(tailShape)
            .background(tailColor)
            .size(size)
    )
}

@Preview
@Composable
private fun Preview() {
    AppCompatTheme {
        ChatMessageTail(tailColor = Color.Red)
    }
}
