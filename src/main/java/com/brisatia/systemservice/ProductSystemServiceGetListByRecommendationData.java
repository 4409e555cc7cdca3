/*
 * Pairs the server Response with a list of recommended products. Both are set in the constructor
 * and read unchanged through getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByRecommendationData {

    final Response mResponse;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByRecommendationData(Response response, ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the same list object the constructor received, so changes made by a caller are seen
     * here too.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByRecommendationData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
