/*
 * Single callback, called when the popup is dismissed.
 */
package br.com.brisatia.ubookapp.listener

interface ShowPopupWithURLListener {
    fun onDismiss()
}
