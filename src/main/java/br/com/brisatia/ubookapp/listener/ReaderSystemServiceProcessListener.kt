/*
 * Success callback plus an error callback that carries a message and two flags.
 */
package br.com.brisatia.ubookapp.listener

interface ReaderSystemServiceProcessListener {
    fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean)
    fun onSuccess()
}
