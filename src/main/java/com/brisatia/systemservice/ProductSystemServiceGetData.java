/*
 * Bundles the result of one product lookup: the server's Response, the product and its chapter
 * list. All three are set once in the constructor and then only read back.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetData {

    final Response mResponse;

    final Product mProduct;

    final ArrayList<ProductChapter> mChapters;

    public ProductSystemServiceGetData(Response response, Product product, ArrayList<ProductChapter> chapters) {
        this.mResponse = response;
        this.mProduct = product;
        this.mChapters = chapters;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public Product getProduct() {
        return this.mProduct;
    }

    /**
     * Returns the list reference the constructor stored, not a copy, so a caller that edits it
     * also changes what this holder reports.
     */
    public ArrayList<ProductChapter> getChapters() {
        return this.mChapters;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetData{" +
                "mResponse=" + mResponse +
                ",mProduct=" + mProduct +
                ",mChapters=" + mChapters +
                "}";
    }
}
