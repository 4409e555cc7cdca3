package com.telnetro.readingsystem.base

import com.telnetro.core.io.base.ResourceMetadata

/**
 * Interface for accessing the resources in an [EpubReaderPublication].
 */
interface ResourceProvider {

    /**
     * The base url to use as the base for all URLs related to the resource.
     */
    fun getBaseUrl(): String

    /**
     * Get the metadata of all resources in the resource provider.
     */
    fun getResourceMetadataList(): List<ResourceMetadata>

    /**
     * Get the metadata of a resource in the resource provider.
     * @param url the URL of the resource.
     */
    fun getResourceMetadata(url: String): ResourceMetadata?

    /**
     * Indicates if getResourceMetadataList will return a valid value.
     */
    val hasResourceMetadataList: Boolean

}
