/*
 * Adapts ItemTouchHelper gestures to a small adapter interface: drags move rows vertically and
 * swipes to either side remove them. ItemTouchHelper asks getMovementFlags which directions apply,
 * then sends each step of a drag to onMove and each finished swipe to onSwiped, and both forward
 * positions to the adapter.
 */
package br.com.brisatia.ubookapp.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets a list reorder its rows by long-press drag and remove them by swiping sideways; the moves
 * and removals go to the adapter, which keeps its data in step.
 */
class SimpleItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    /**
     * What an adapter does when a row is dragged to another place or swiped away.
     */
    interface ItemTouchHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

        fun onItemDismiss(position: Int)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        // START and END follow the layout direction, so swiping behaves the same in right-to-left
        // layouts.
        val swipeFlags = ItemTouchHelper.START or ItemTouchHelper.END
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Both positions are bindingAdapterPosition values; the adapter's return value tells
        // ItemTouchHelper whether the move took place.
        return adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.bindingAdapterPosition)
    }
}
