/*
 * Seven ordered states a download passes through, ending in DOWNLOADED or ERROR, with
 * DOWNLOADED_PARTIAL just before DOWNLOADED.
 */
package com.brisatia.enumerator;

/**
 * Where a download stands, from not queued to done or failed. Parcels store the ordinal, so
 * new constants go at the end.
 */
public enum DownloadStateEnum {
    NOT_ON_QUEUE,
    ON_QUEUE,
    DOWNLOADING,
    PROCESSING,
    DOWNLOADED_PARTIAL,
    DOWNLOADED,
    ERROR;
}
