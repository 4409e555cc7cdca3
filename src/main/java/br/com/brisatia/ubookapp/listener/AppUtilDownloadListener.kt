/*
 * Callback with no-argument hooks for the success or failure of a download.
 */
package br.com.brisatia.ubookapp.listener

interface AppUtilDownloadListener {

    fun onSuccess()

    fun onError()
}
