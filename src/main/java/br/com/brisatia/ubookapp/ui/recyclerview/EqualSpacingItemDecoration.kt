/*
 * A RecyclerView decoration that sets each item's offsets from its adapter position, the item
 * count and the layout direction. getItemOffsets asks resolveDisplayMode for the direction each
 * time it runs, so a decoration built with the default mode follows whatever layout manager the
 * list has. Neighbouring items each give half of the spacing, which together make one full gap.
 * The outermost items get the edge value instead.
 */
package br.com.brisatia.ubookapp.ui.recyclerview

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's items evenly: a gap between neighbouring items and an edge margin around the
 * outer ones, in pixels. displayMode says how the items are laid out (HORIZONTAL, VERTICAL or
 * GRID); any other value takes it from the layout manager. In a grid the gaps are split between
 * the two neighbours, so every cell keeps the same width.
 */
class EqualSpacingItemDecoration(
    private val horizontalEdge: Int,
    private val verticalEdge: Int,
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    private val displayMode: Int = -1
) : RecyclerView.ItemDecoration() {

    /**
     * The same value for the edges and the gaps.
     */
    constructor(spacing: Int, displayMode: Int = -1) :
            this(spacing, spacing, spacing, spacing, displayMode)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // bindingAdapterPosition is the item's place in its own adapter, which is what the first
        // and last checks compare against.
        val position = parent.getChildViewHolder(view).bindingAdapterPosition
        // An item with no adapter position, for example one being removed, keeps the rect as it
        // came.
        if (position == RecyclerView.NO_POSITION) return
        // The count of the current layout pass marks which item is last.
        val itemCount = state.itemCount
        val layoutManager = parent.layoutManager

        when (resolveDisplayMode(layoutManager)) {
            HORIZONTAL -> {
                // Halves come from integer division, so an odd spacing loses a pixel. For example,
                // 9 gives 4 on each side and 8 between two items.
                outRect.left = if (position == 0) horizontalEdge else horizontalSpacing / 2
                outRect.right = if (position == itemCount - 1) horizontalEdge else horizontalSpacing / 2
                outRect.top = verticalEdge
                outRect.bottom = verticalEdge
            }
            VERTICAL -> {
                outRect.left = horizontalEdge
                outRect.right = horizontalEdge
                outRect.top = if (position == 0) verticalEdge else verticalSpacing / 2
                outRect.bottom = if (position == itemCount - 1) verticalEdge else verticalSpacing / 2
            }
            GRID -> {
                // A grid mode on a non-grid manager is treated as one column.
                val columns = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
                // Rows are the item count divided by columns, rounded up. For example, 7 items in
                // 3 columns give (7 + 2) / 3 = 3 rows.
                val rows = (itemCount + columns - 1) / columns
                // Column and row come straight from the position, so they match the layout only
                // while every item spans a single column. For example, position 6 of 7 in 3
                // columns is column 0, row 2, and gets the left edge and the bottom edge.
                val column = position % columns
                val row = position / columns
                outRect.left = if (column == 0) horizontalEdge else horizontalSpacing / 2
                outRect.right = if (column == columns - 1) horizontalEdge else horizontalSpacing / 2
                outRect.top = if (row == 0) verticalEdge else verticalSpacing / 2
                outRect.bottom = if (row == rows - 1) verticalEdge else verticalSpacing / 2
            }
        }
    }

    private fun resolveDisplayMode(layoutManager: RecyclerView.LayoutManager?): Int {
        // An explicit HORIZONTAL, VERTICAL or GRID always wins; only other values, such as the
        // default -1, look at the layout manager.
        if (displayMode == HORIZONTAL || displayMode == VERTICAL || displayMode == GRID) return displayMode
        return when {
            layoutManager is GridLayoutManager -> GRID
            // GridLayoutManager is checked first because it is also a LinearLayoutManager. A null
            // or other manager falls to VERTICAL.
            layoutManager is LinearLayoutManager && !layoutManager.canScrollVertically() -> HORIZONTAL
            else -> VERTICAL
        }
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val GRID = 2
    }
}
