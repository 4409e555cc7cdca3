/*
 * Lists the states of a download queue item, from queued to downloaded or error.
 */
package br.com.brisatia.ubookapp.enums

enum class DownloadQueueItemStateEnum {
    ON_QUEUE,
    PROCESSING,
    DOWNLOADING,
    ERROR,
    NOT_ON_QUEUE,
    DOWNLOADED
}
