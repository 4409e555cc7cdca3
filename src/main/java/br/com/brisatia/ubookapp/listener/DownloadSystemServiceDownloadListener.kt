/*
 * Callback pair that signals failure or success, with no details either way.
 */
package br.com.brisatia.ubookapp.listener

interface DownloadSystemServiceDownloadListener {
    fun onError()
    fun onSuccess()
}
