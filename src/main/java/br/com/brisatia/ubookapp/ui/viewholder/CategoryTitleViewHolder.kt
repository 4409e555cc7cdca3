/*
 * Holds a category title row for a RecyclerView, finding the title TextView once so the adapter
 * can set its text, left or bottom padding and size in sp; each setter is skipped when that view
 * is absent.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * View Holder do titulo da categoria
 */
class CategoryTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setPaddingLeft(padding: Int) {
        tvTitle?.let {
            // Reuses the current paddings so the left and bottom setters don't undo each other.
            it.setPadding(padding, it.paddingTop, it.paddingRight, it.paddingBottom)
        }
    }

    fun setPaddingBottom(padding: Int) {
        tvTitle?.let {
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, padding)
        }
    }

    fun setTextSize(size: Float) {
        tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun setTextSize(size: Int) {
        tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    }
}
