/*
 * Holds the Response of a series query, the series itself as a Product in mSerie, and a separate
 * list of Product values. The series entry is not part of the list unless the constructor's caller
 * put it there.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListBySerieId function.
 */
public final class ProductSystemServiceGetListBySerieIdData {
    /*package*/ final Response mResponse;
    /*package*/ final Product mSerie;
    /*package*/ final ArrayList<Product> mList;

    /**
     * Stores all three references unchanged; none is checked for null.
     */
    public ProductSystemServiceGetListBySerieIdData(
            Response Response,
            Product serie,
            ArrayList<Product> list) {
        this.mResponse = Response;
        this.mSerie = serie;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getSerie() {
        return mSerie;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Prints the response, the series and the list in order, with null for any missing one.
        return "ProductSystemServiceGetListBySerieIdData{" +
                "mResponse=" + mResponse +
                "," + "mSerie=" + mSerie +
                "," + "mList=" + mList +
                "}";
    }
}
