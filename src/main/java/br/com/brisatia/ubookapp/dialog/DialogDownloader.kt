/*
 * One call per finished download: false when it failed, true when it succeeded.
 */
package br.com.brisatia.ubookapp.dialog

/**
 * A dialog that starts a download on its listener's behalf and waits to hear how it ended, so it
 * can put its download button back when the download fails.
 */
interface DialogDownloader {

    fun notifyDownloadFinish(success: Boolean)
}
