/*
 * Bundles what is needed to load one publication. The random-access data source and session
 * options are shared by both formats. Each sealed subclass adds reader options for its own format.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

/**
 * Configuration for loading a publication.
 */
sealed class PublicationLoadConfiguration(
    val readingSessionOptions: ReadingSessionOptions,
    val publicationDataSource: RandomAccessDataSource
) {
    
    class Pdf(
        publicationDataSource: RandomAccessDataSource,
        val readerPublicationOptions: PdfReaderPublicationOptions,
        readingSessionOptions: ReadingSessionOptions
    ) : PublicationLoadConfiguration(readingSessionOptions, publicationDataSource)

    /**
     * encryptionMethods defaults to an empty list. Because it comes before readingSessionOptions,
     * a call that leaves it out must pass readingSessionOptions by name.
     */
    class Epub(
        publicationDataSource: RandomAccessDataSource,
        val readerPublicationOptions: EpubReaderPublicationOptions,
        val encryptionMethods: List<EncryptionMethod> = emptyList(),
        readingSessionOptions: ReadingSessionOptions
    ) : PublicationLoadConfiguration(readingSessionOptions, publicationDataSource)
    
    /**
     * Computed from the data source on every read rather than stored.
     */
    val size: Long
        get() = publicationDataSource.size

}
