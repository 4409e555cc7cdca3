/*
 * Event object that pairs a download queue item with a state, held apart from the item's own state
 * field.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum
import br.com.brisatia.ubookapp.model.DownloadQueueItem

class EventDownloadQueueItemStateChangedBy(val state: DownloadQueueItemStateEnum, val queueItem: DownloadQueueItem)
