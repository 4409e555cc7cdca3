/*
 * Holds the Response of a filtered product query, a title and the list of matching Product values.
 * The constructor assigns the three final fields as passed.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListByFilterCriteria function.
 */
public final class ProductSystemServiceGetListByFilterCriteriaData {
    /*package*/ final Response mResponse;
    /*package*/ final String mTitle;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetListByFilterCriteriaData(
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
     * The title is returned exactly as stored, including null.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the stored list itself rather than a copy, so any change shows up in this object
     * too.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Prints all three fields in order, with null for any missing one.
        return "ProductSystemServiceGetListByFilterCriteriaData{" +
                "mResponse=" + mResponse +
                "," + "mTitle=" + mTitle +
                "," + "mList=" + mList +
                "}";
    }
}
