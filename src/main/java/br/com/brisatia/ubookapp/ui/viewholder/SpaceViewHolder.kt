/*
 * Holds a blank spacer row whose height the adapter sets as bottom padding on its main view.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * View Holder do espaço
 */
class SpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mainView: View? = itemView.findViewById(R.id.mainView)

    fun setSpace(space: Int) {
        // Also sets any other padding to zero.
        mainView?.setPadding(0, 0, 0, space)
    }
}
