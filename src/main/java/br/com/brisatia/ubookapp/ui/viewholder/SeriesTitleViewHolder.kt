/*
 * Holds a series header row, finding the title and synopsis TextViews once so the adapter can fill
 * each; either setter does nothing if its view is missing from the layout.
 */
package br.com.brisatia.ubookapp.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R

/**
 * View Holder do titulo e da sinopse da série
 */
class SeriesTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvTitle: TextView? =  itemView.findViewById(R.id.tvTitle)
    val tvSynopsis: TextView? =  itemView.findViewById(R.id.tvSynopsis)

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    fun setSynopsis(synopsis: String) {
        tvSynopsis?.text = synopsis
    }

}
