/*
 * Pairs a download state with the DownloadQueueItem it applies to.
 */
package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

class EventDownloadQueueItemStateChangedByNewsItemId(val state: DownloadStateEnum, val queueItem: DownloadQueueItem)
