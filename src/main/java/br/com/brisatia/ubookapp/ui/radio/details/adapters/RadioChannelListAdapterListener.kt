package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.view.View

interface RadioChannelListAdapterListener
{
    // Both are called from an item's own view, which is always passed.
    fun onUpdateHeightRecyclerView(view : View, position : Int)
    fun onOpenRadioChannelDetails(view : View, position : Int)
}
