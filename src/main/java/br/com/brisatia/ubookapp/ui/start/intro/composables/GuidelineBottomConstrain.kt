/*
 * Lays out one composable in a Compose ConstraintLayout: its top goes below a horizontal
 * guideline, and its sides and bottom go to the parent. Each margin is picked by the landscape
 * flag. The class implements (ConstrainScope) -> Unit, so an instance can stand in for a constrain
 * block.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

class GuidelineBottomConstrain(
    private val guidelineBottom: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val isLandscapeOrientation: Boolean

) : (ConstrainScope) -> Unit {

    /**
     * Both top and bottom are linked, so the element sits between the guideline and the parent
     * bottom, with a gap on each side. In portrait that gap is 82dp above and 82dp below; in
     * landscape it is 16dp.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(
            anchor = guidelineBottom,
            margin = if (isLandscapeOrientation) {
                16.dp

            } else {
                82.dp
            }
        )

        constrainAs.start.linkTo(
            constrainAs.parent.start,
            margin = if (isLandscapeOrientation) {
                40.dp

            } else {
                60.dp
            }
        )

        constrainAs.end.linkTo(
            constrainAs.parent.end,
            margin = if (isLandscapeOrientation) {
                40.dp

            } else {
                60.dp
            }
        )

        constrainAs.bottom.linkTo(
            constrainAs.parent.bottom,
            margin = if (isLandscapeOrientation) {
                16.dp

            } else {
                82.dp
            }
        )
    }
}
