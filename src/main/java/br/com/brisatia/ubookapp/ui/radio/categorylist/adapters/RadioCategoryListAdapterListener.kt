/*
 * Callback the category adapter uses to report a tapped row's view and position.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.adapters

import android.view.View

interface RadioCategoryListAdapterListener {
    fun onOpenSubcategory(view: View, position: Int)
}
