package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Abstract representation of a publication that has been compiled to be rendered in the
 * reader. Unlike `Publication`, which represents the original publication without
 * compilation, `ReaderPublication` provides an abstract representation of the compiled
 * output.
 */
interface ReaderPublication {
    
    /**
     * Fetches the data that represent the navigation for this publication.
     */
    fun fetchPublicationNavigation(
        onSuccess: ((ReaderPublicationNavigationData) -> (Unit)),
        onError: ((TelnetroException) -> (Unit))
    )
    
    /**
     * Fetches resource data that the reader might need as part of rendering
     * the publication.
     */
    fun fetchResourceData(
        path: String,
        onSuccess: ((ByteArray) -> (Unit)),
        onError: ((TelnetroException) -> (Unit))
    )
    
    /**
     * Lists the sync media formats available across this compiled publication, in the same
     * SyncMediaFormat type that ReaderDocumentData reports for each document.
     */
    fun getAvailableSyncMediaFormats(): List<SyncMediaFormat>
    
    /**
     * Computes content location information for the locator data.
     */
    fun getContentLocation(locator: SimpleLocatorData): ContentLocation
    
    /**
     * The default locator URL that should be used if no other locator should be used
     * as the default opening location.
     */
    fun getDefaultLocatorUrl(): String
    
    /**
     * Returns the source publication used to create this `ReaderPublication` instance.
     */
    fun getSourcePublication(): Publication
    
    /**
     * Returns a list of documents that are included in the spine.
     */
    fun getSpine(): List<ReaderDocument>
}
