package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * View Holder vazio
 */
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
