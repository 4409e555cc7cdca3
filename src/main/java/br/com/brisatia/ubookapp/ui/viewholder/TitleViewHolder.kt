/*
 * Wraps one title TextView of a RecyclerView row and lets the adapter set its text, one padding
 * side, or its size in sp; each setter does nothing when the row has no tvTitle.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null when the inflated row lacks R.id.tvTitle, hence the null check in every setter.
     */
    var tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

    fun setTitle(title: String) {
        if (tvTitle != null)
            tvTitle!!.text = title
    }

    fun setPaddingLeft(padding: Int) {
        if (tvTitle != null) {
            tvTitle!!.setPadding(padding, tvTitle!!.paddingTop, tvTitle!!.paddingRight, tvTitle!!.paddingBottom)
        }
    }

    fun setPaddingBottom(padding: Int) {
        if (tvTitle != null) {
            tvTitle!!.setPadding(tvTitle!!.paddingLeft, tvTitle!!.paddingTop, tvTitle!!.paddingRight, padding)
        }
    }

    fun setTextSize(size: Float) {
        if (tvTitle != null) {
            tvTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }
    }

    fun setTextSize(size: Int) {
        if (tvTitle != null) {
            // Same as the Float overload, so setTextSize(14) gives 14sp.
            tvTitle!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
        }
    }
}
