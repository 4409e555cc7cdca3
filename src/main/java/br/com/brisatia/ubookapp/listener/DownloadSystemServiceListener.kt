/*
 * Callback pair whose error path carries a message and two Boolean flags.
 */
package br.com.brisatia.ubookapp.listener

interface DownloadSystemServiceListener {
    fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean)
    fun onSuccess()
}
