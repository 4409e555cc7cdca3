/*
 * Pairs the server Response with a library's product list. Both are set once in the constructor
 * and read back unchanged.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByLibraryData {

    final Response mResponse;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByLibraryData(Response response, ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the stored list reference with no copy, so a caller's edits change this holder too.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByLibraryData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
