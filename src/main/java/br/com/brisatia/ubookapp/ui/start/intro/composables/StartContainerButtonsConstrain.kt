/*
 * Lays out one composable in a ConstraintLayout directly below the element passed in as
 * startContainerButtons, and links its bottom and sides to the parent. Landscape uses tighter
 * margins than portrait. Like the guideline constraint, it is a (ConstrainScope) -> Unit object.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class StartContainerButtonsConstrain(
    private val startContainerButtons: ConstrainedLayoutReference,
    private val isLandscapeOrientation: Boolean

) : (ConstrainScope) -> Unit {

    /**
     * Top and bottom are linked to two anchors, so the element sits between them. For example, in
     * portrait there is a 20dp gap below the referenced element and 20dp above the parent bottom;
     * in landscape each gap is 8dp.
     */
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(
            anchor = startContainerButtons.bottom,
            margin = if (isLandscapeOrientation) {
                8.dp

            } else {
                20.dp
            }
        )

        constrainAs.bottom.linkTo(
            anchor = constrainAs.parent.bottom,
            margin = if (isLandscapeOrientation) {
                8.dp

            } else {
                20.dp
            }
        )

        constrainAs.start.linkTo(
            anchor = constrainAs.parent.start,
            margin = if (isLandscapeOrientation) {
               40.dp

            } else {
                60.dp
            }
        )

        constrainAs.end.linkTo(
            anchor = constrainAs.parent.end,
            margin = if (isLandscapeOrientation) {
                40.dp

            } else {
                60.dp
            }
        )
    }
}
