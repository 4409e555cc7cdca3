/*
 * Pairs the server Response with the product list for a channel. Both are set in the constructor
 * and read unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByChannelData {

    final Response mResponse;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByChannelData(Response response, ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Gives back the stored list reference itself, so a caller's edits reach this holder as well.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByChannelData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
