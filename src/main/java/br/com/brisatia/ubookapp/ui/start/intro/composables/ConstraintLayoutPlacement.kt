/*
 * Wraps one placement step as a function object. When it is invoked with a placement scope, it
 * passes the stored measurables and their measured placeables to the measurer, which positions
 * each child.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

class ConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override operator fun invoke(scope: Placeable.PlacementScope) {
        this@ConstraintLayoutPlacement.measurer.performLayout(scope, this@ConstraintLayoutPlacement.measurables, this@ConstraintLayoutPlacement.placeableMap)
    }
}
