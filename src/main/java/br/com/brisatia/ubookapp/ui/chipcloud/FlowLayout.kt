/*
 * Implements a wrapping row layout. onMeasure and onLayout each split the visible children into
 * rows by the same rule: a child opens a new row when the row already has a child and the spacing
 * plus that child would pass the content width. onMeasure sizes the view from those rows. onLayout
 * rebuilds them for the final width and places each row by gravity, so the two rules must change
 * together.
 */
package br.com.brisatia.ubookapp.ui.chipcloud

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and wraps them onto a new row when a row is full, like
 * words in a paragraph. Rows are aligned by [gravity]; [minHorizontalSpacing] keeps children of a
 * row apart and [verticalSpacing] separates the rows.
 */
open class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * How each row is placed: against the start or end, centred, or spread so its children fill
     * the whole width (the last row stays at the start).
     */
    enum class Gravity { LEFT, RIGHT, CENTER, STAGGERED }

    var gravity: Gravity = Gravity.LEFT
        set(value) { field = value; requestLayout() }

    /**
     * Applies only between neighbours in a row; STAGGERED may widen it but never narrows it.
     */
    var minHorizontalSpacing: Int = 0
        set(value) { field = value; requestLayout() }

    var verticalSpacing: Int = 0
        set(value) { field = value; requestLayout() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

        var rowWidth = 0
        var rowHeight = 0
        var widest = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // GONE children take no room and never open a row.
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val w = child.measuredWidth
            // Example: with width 300, spacing 10 and children 100 wide, the row grows to 100,
            // then 210, and the third child (320) wraps. An empty row never wraps, so an over-wide
            // child still gets a row of its own.
            if (rowWidth > 0 && rowWidth + minHorizontalSpacing + w > maxWidth) {
                widest = maxOf(widest, rowWidth)
                // Row spacing is added only when a row closes, so none follows the last row.
                height += rowHeight + verticalSpacing
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += if (rowWidth > 0) minHorizontalSpacing + w else w
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        widest = maxOf(widest, rowWidth)
        height += rowHeight

        val width = if (widthMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec)
        else resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        // Starts with one empty row so rows.last() always exists; with no visible children that
        // row stays empty and is skipped below.
        val rows = mutableListOf<MutableList<View>>(mutableListOf())
        var rowWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val w = child.measuredWidth
            if (rows.last().isNotEmpty() && rowWidth + minHorizontalSpacing + w > maxWidth) {
                rows += mutableListOf<View>()
                rowWidth = 0
            }
            rowWidth += if (rows.last().isEmpty()) w else minHorizontalSpacing + w
            rows.last() += child
        }

        var top = paddingTop
        rows.forEachIndexed { index, row ->
            if (row.isEmpty()) return@forEachIndexed
            val used = row.sumOf { it.measuredWidth }
            // This is never negative for rows of two or more children, since those rows only form
            // when they fit. Example: with width 300, two children of 100 and spacing 10, free is
            // 90. CENTER then starts at 45, and STAGGERED widens the gap to 100 so the row ends at
            // 300.
            val free = maxWidth - used - minHorizontalSpacing * (row.size - 1)
            var spacing = minHorizontalSpacing
            var left = paddingLeft
            when (gravity) {
                Gravity.LEFT -> {}
                Gravity.RIGHT -> left += free
                Gravity.CENTER -> left += free / 2
                Gravity.STAGGERED -> if (row.size > 1 && index < rows.lastIndex) {
                    spacing += free / (row.size - 1)
                }
            }
            var rowHeight = 0
            row.forEach { child ->
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                left += child.measuredWidth + spacing
                rowHeight = maxOf(rowHeight, child.measuredHeight)
            }
            top += rowHeight + verticalSpacing
        }
    }
}
