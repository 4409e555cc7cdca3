/*
 * Immutable holder that pairs a Response with a list of Product values. The constructor stores
 * both as given, and the getters hand back those same objects.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetRecommendationData {
    final Response mResponse;

    /**
     * Stored without copying, so any change made to the list returned by getList shows up in this
     * holder too.
     */
    final ArrayList<Product> mList;

    public ProductSystemServiceGetRecommendationData(
            Response response,
            ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetRecommendationData{" +
                "mResponse=" + mResponse +
        "," + "mList=" + mList +
        "}";
    }

}
