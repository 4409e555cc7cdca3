/*
 * Pairs a Response with a list of Product values so that one call can return status and data
 * together. Both fields are final and are set only by the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getLicences function.
 */
public final class ProductSystemServiceGetLicencesData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetLicencesData(
            Response Response,
            ArrayList<Product> list) {
        this.mResponse = Response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the same list object the constructor received, not a copy, so any change made
     * through it is seen by everyone holding this result.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so a null field prints as null instead of
        // throwing.
        return "ProductSystemServiceGetLicencesData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
