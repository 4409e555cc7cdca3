/*
 * Holds a category's product list with the server Response and a title string. All three values
 * are assigned once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByCategoryData {

    final Response mResponse;

    final String mTitle;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCategoryData(Response response, String title, ArrayList<Product> list) {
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
     * Returns the same list object the constructor got, so edits by a caller change this holder's
     * contents too.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByCategoryData{" +
                "mResponse=" + mResponse +
                ",mTitle=" + mTitle +
                ",mList=" + mList +
                "}";
    }
}
