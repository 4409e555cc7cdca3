/*
 * Groups the Response of a category query with a title string and a list of Product values. The
 * three final fields are stored without checks or copies.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListByCategory function.
 */
public final class ProductSystemServiceGetListByCategoryData {
    /*package*/ final Response mResponse;
    /*package*/ final String mTitle;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCategoryData(
            Response Response,
            String title,
            ArrayList<Product> list) {
        this.mResponse = Response;
        this.mTitle = title;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the title as given to the constructor, which may be null.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the list object held here, so callers share it.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Fields print by concatenation, showing null for any absent value.
        return "ProductSystemServiceGetListByCategoryData{" +
                "mResponse=" + mResponse +
                "," + "mTitle=" + mTitle +
                "," + "mList=" + mList +
                "}";
    }
}
