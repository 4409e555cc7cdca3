package br.com.brisatia.ubookapp.ui.radio.details.adapters

import android.view.View

interface RadioChannelListAdapterListener
{
    // The defaults let callers ask for a height update without naming a view or position.
    fun onUpdateHeightRecyclerView(view : View? = null, position : Int = 0)
    fun onOpenRadioChannelDetails(view : View?, position : Int)
}
