/*
 * Draws a product's tab strip on a black background: a scrollable tab row built from the view
 * model's tab items, with a white underline only as wide as the selected tab's text. Each tab's
 * text writes its laid-out width into one shared snapshot list. The indicator reads that list at
 * the selected index, and customTabIndicatorOffset centers and animates the underline from that
 * width and the tab's bounds. A click calls updateTabIndex, and the collected tabIndex then moves
 * the selection.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Divider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

@Composable
fun TabsCell(
    viewModel: ProductDetailsViewModel
) {
    // With no product, nothing is drawn, not even the divider.
    viewModel.product ?: return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black)
            .padding(top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // A null list yields no tabs and an empty width list.
        val tabItems by viewModel.productDetailsTabItemList.collectAsState()

        val density = LocalDensity.current
        // One slot per tab, all starting at 0.dp and kept across recompositions; a tab that arrives
        // later gets its slot when its text is laid out.
        val width = remember { getWidth(tabItems?.size ?: 0) }

        val tabIndex by viewModel.tabIndex.collectAsState()
        // The collected tabIndex both selects the tab and, through the indicator lambda, picks
        // which width slot to read.
        ScrollableTabRow(
            selectedTabIndex = tabIndex,
            modifier = Modifier.background(Color.Black),
            containerColor = Color.Black,
            edgePadding = 0.dp,
            indicator = { tabPositions ->
                // The indicator can recompose for a newly selected tab before the row has laid out
                // the tabs that arrived since (the lists load after the first tabs): it waits for them.
                val selected = viewModel.tabIndex.collectAsState().value
                if (selected < tabPositions.size && selected < width.size) TabRowDefaults.Indicator(
                    modifier = Modifier.customTabIndicatorOffset(
                        currentTabPosition = tabPositions[selected],
                        tabWidth = width[selected]
                    ),
                    height = 2.dp,
                    color = Color.White
                )
            },
            divider = {},
            tabs = {
                viewModel.productDetailsTabItemList.collectAsState().value?.forEachIndexed { index, pair ->
                    Tab(
                        selected = viewModel.tabIndex.value == index,
                        onClick = { viewModel.updateTabIndex(index) },
                        modifier = Modifier
                            .background(Color.Black)
                            .padding(0.dp),
                        text = {
                            Text(
                                text = pair.first,
                                color = Color.White,
                                // Stores the measured text width of this tab for the indicator
                                onTextLayout = { textLayoutResult: TextLayoutResult ->
                                    with(density) {
                                        // Pads the list with zero slots so the index exists before
                                        // it is assigned. Writing to a missing index of the list
                                        // would throw. For example, with 2 slots and index 3,
                                        // slots 2 and 3 are added.
                                        while (width.size <= index) width.add(0.dp)
                                        // Because width is snapshot state, this write recomposes
                                        // the indicator, which then animates from 0.dp to the
                                        // measured width.
                                        width[index] =
                                            textLayoutResult.size.width.toDp()
                                    }
                                }
                            )
                        }
                    )
                }
            }
        )
        // Drawn under the row, since the row's own divider is left empty.
        Divider(thickness = 1.dp, color = colorResource(R.color.lineDivider))
    }
}


/**
 * Builds the indicator's modifier: an underline of tabWidth, centered inside the tab's bounds
 * rather than spanning the whole tab, sliding between positions when either input changes.
 */
fun Modifier.customTabIndicatorOffset(
    currentTabPosition: TabPosition,
    tabWidth: Dp
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        // Only supplies what layout inspection tools show for this modifier.
        name = "customTabIndicatorOffset"
        value = currentTabPosition
    }
) {
    val targetWidth = tabWidth
    // Centers the underline in the tab. For a tab from 100dp to 200dp with tabWidth 60dp: (100 +
    // 200 − 60) / 2 = 120dp, so the line spans 120dp to 180dp.
    val targetOffset =
        (currentTabPosition.left + currentTabPosition.right - tabWidth) / 2

    // Width and offset each animate over 250 ms with the same easing, so a tab switch moves and
    // resizes the line together.
    val indicatorWidth by animateDpAsState(
        targetValue = targetWidth,
        animationSpec = tween(250, easing = FastOutSlowInEasing), label = ""
    )

    val indicatorOffset by animateDpAsState(
        targetValue = targetOffset,
        animationSpec = tween(250, easing = FastOutSlowInEasing), label = ""
    )

    // Filling the width and then wrapping to BottomStart pins the line to the bottom-left of the
    // row. The x offset then counts from the row's left edge, the same origin as TabPosition.
    fillMaxWidth()
        .wrapContentSize(Alignment.BottomStart)
        .offset(x = indicatorOffset, y = 0.dp)
        .width(indicatorWidth)
}

/**
 * Returns a snapshot list of size zeros; 0 or a negative size gives an empty list, since the range
 * is then empty.
 */
fun getWidth(size: Int): SnapshotStateList<Dp> {
    val list = mutableStateListOf<Dp>()
    for (i in 0 until size) {
        list.add(0.dp)
    }
    return list
}
