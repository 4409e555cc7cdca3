/*
 * Callbacks for showing and hiding loading, an open result, and a refusal of access.
 */
package br.com.brisatia.ubookapp.listener

interface OpenNewsReadListener {
    fun onCannotAccess()
    fun onHideLoading()
    fun onOpen()
    fun onShowLoading()
}
