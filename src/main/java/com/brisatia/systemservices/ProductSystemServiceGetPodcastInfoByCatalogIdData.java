/*
 * Pairs the Response of a podcast lookup by catalogue id with the PodcastInfo it returned. Both
 * fields are final and kept exactly as passed in.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.PodcastInfo;
import com.brisatia.domain.Response;

/**
 * Struct returned by the ProductSystemService::getPodcastInfoByCatalogId function.
 */
public final class ProductSystemServiceGetPodcastInfoByCatalogIdData {
    /*package*/ final Response mResponse;
    /*package*/ final PodcastInfo mPodcastInfo;

    public ProductSystemServiceGetPodcastInfoByCatalogIdData(
            Response Response,
            PodcastInfo podcastInfo) {
        this.mResponse = Response;
        this.mPodcastInfo = podcastInfo;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored PodcastInfo reference, which is null if the constructor received null.
     */
    public PodcastInfo getPodcastInfo() {
        return mPodcastInfo;
    }

    @Override
    public String toString() {
        // Concatenation prints each field, or null when a field is absent.
        return "ProductSystemServiceGetPodcastInfoByCatalogIdData{" +
                "mResponse=" + mResponse +
                "," + "mPodcastInfo=" + mPodcastInfo +
                "}";
    }
}
