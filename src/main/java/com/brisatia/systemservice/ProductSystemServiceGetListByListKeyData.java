/*
 * Pairs the server Response with the product list fetched for one list key. Both are fixed in the
 * constructor and read back as given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByListKeyData {

    final Response mResponse;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByListKeyData(Response response, ArrayList<Product> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * The list is handed out by reference, so edits by a caller also alter what this holder
     * returns later.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByListKeyData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
