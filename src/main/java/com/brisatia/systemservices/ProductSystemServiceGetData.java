/*
 * Groups the Response of a product lookup with the Product and its list of ProductChapter values.
 * The constructor stores all three references without checking or copying them.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::get function.
 */
public final class ProductSystemServiceGetData {
    /*package*/ final Response mResponse;
    /*package*/ final Product mProduct;
    /*package*/ final ArrayList<ProductChapter> mChapters;

    /**
     * The Product arrives in a parameter named information and is kept as mProduct, which
     * getProduct returns.
     */
    public ProductSystemServiceGetData(
            Response Response,
            Product information,
            ArrayList<ProductChapter> chapters) {
        this.mResponse = Response;
        this.mProduct = information;
        this.mChapters = chapters;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Returns the stored chapter list itself, which may be null if the constructor was given null.
     */
    public ArrayList<ProductChapter> getChapters() {
        return mChapters;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order; null values print as null.
        return "ProductSystemServiceGetData{" +
                "mResponse=" + mResponse +
                "," + "mProduct=" + mProduct +
                "," + "mChapters=" + mChapters +
                "}";
    }
}
