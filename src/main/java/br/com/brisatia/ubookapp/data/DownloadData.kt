/*
 * Groups mutable download state: a running flag, a list of queue items and a non-null current
 * item.
 */
package br.com.brisatia.ubookapp.data

import br.com.brisatia.ubookapp.model.DownloadQueueItem

class DownloadData {
    var isDownloadRunning: Boolean = false
    var downloadQueue: ArrayList<DownloadQueueItem> = ArrayList()
    var currentQueueItem: DownloadQueueItem = DownloadQueueItem.newInstance()
}
