/*
 * Pairs a download state with the DownloadQueueItem it applies to, keyed by catalog and chapter.
 */
package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

class EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(val state: DownloadStateEnum, val queueItem: DownloadQueueItem)
