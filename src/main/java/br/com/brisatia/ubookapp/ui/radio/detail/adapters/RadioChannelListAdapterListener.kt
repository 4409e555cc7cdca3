/*
 * Callbacks the adapter fires with a row's view and adapter position.
 */
package br.com.brisatia.ubookapp.ui.radio.detail.adapters

import android.view.View

interface RadioChannelListAdapterListener {
    fun onOpenRadioChannelDetail(view: View, position: Int)
    fun onUpdateHeightRecyclerView(view: View, position: Int)
}
