/*
 * Pairs the server Response with the PodcastInfo record fetched by catalog id. Both are set once
 * in the constructor and then only read.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.PodcastInfo;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetPodcastInfoByCatalogIdData {

    final Response mResponse;

    final PodcastInfo mPodcastInfo;

    public ProductSystemServiceGetPodcastInfoByCatalogIdData(Response response, PodcastInfo podcastInfo) {
        this.mResponse = response;
        this.mPodcastInfo = podcastInfo;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the stored PodcastInfo object itself, so a caller sees exactly what the constructor
     * was given, null included.
     */
    public PodcastInfo getPodcastInfo() {
        return this.mPodcastInfo;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetPodcastInfoByCatalogIdData{" +
                "mResponse=" + mResponse +
                ",mPodcastInfo=" + mPodcastInfo +
                "}";
    }
}
