/*
 * Wraps only the server Response of a ranking save; there is no other data to return.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class ProductSystemServiceSaveRankingData {

    final Response mResponse;

    public ProductSystemServiceSaveRankingData(Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceSaveRankingData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
