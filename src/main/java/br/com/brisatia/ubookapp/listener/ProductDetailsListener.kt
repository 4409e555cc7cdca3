/*
 * Callback for a click or long click on a view at a list position.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View

interface ProductDetailsListener {

    fun onClick(view: View, position: Int)
    fun onLongClick(view: View, position: Int)
}
