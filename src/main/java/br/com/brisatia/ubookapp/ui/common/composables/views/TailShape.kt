/*
 * Wraps a prebuilt path as a Compose shape.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * The shape of a chat bubble's tail: the given path as it stands, already in pixels, so the
 * composable's size and layout direction do not change it.
 */
class TailShape(private val path: Path) : Shape {
    /**
     * Size, direction and density are ignored, so the path must be built at the size it is drawn,
     * and it is never mirrored for right-to-left.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
        Outline.Generic(path)
}
