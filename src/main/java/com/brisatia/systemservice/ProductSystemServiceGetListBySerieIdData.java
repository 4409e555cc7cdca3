/*
 * Holds the server Response, the Product given as mSerie and a separate product list. All three
 * are fixed in the constructor and only read afterwards.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListBySerieIdData {

    final Response mResponse;

    final Product mSerie;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListBySerieIdData(Response response, Product serie, ArrayList<Product> list) {
        this.mResponse = response;
        this.mSerie = serie;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * mSerie is a Product of its own, kept apart from the list and not looked up inside it.
     */
    public Product getSerie() {
        return this.mSerie;
    }

    /**
     * Returns the stored list reference, not a copy.
     */
    public ArrayList<Product> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListBySerieIdData{" +
                "mResponse=" + mResponse +
                ",mSerie=" + mSerie +
                ",mList=" + mList +
                "}";
    }
}
