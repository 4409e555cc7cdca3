/*
 * Pairs the server Response with one page of matching products. Both are fixed in the constructor
 * and read back unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SearchSystemServiceSearchData {

    final Response mResponse;

    final ArrayList<Product> mList;

    public SearchSystemServiceSearchData(Response response, ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the stored list reference, so edits by a caller alter this holder too.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "SearchSystemServiceSearchData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
