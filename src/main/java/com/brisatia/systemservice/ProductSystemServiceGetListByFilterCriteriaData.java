/*
 * Holds the products found for a set of filter criteria, with the server Response and a title.
 * Everything is fixed in the constructor and then only read.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByFilterCriteriaData {

    final Response mResponse;

    final String mTitle;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByFilterCriteriaData(Response response, String title, ArrayList<Product> list) {
        this.mResponse = response;
        this.mTitle = title;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Returns the list the constructor stored, not a copy, so changes by a caller are visible
     * here.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByFilterCriteriaData{" +
                "mResponse=" + mResponse +
                ",mTitle=" + mTitle +
                ",mList=" + mList +
                "}";
    }
}
