/*
 * Holds the outcome of updating a product from remote data: an updated flag, the Product and its
 * chapter list. All three are final and exposed unchanged through the getters and toString.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;

public final class MyProductSystemServiceUpdateFromRemoteData {
    /*package*/ final boolean mUpdated;

    /*package*/ final Product mProduct;

    /*package*/ final ArrayList<ProductChapter> mProductChapterList;

    public MyProductSystemServiceUpdateFromRemoteData(
            boolean updated,
            Product product,
            ArrayList<ProductChapter> productChapterList) {
        this.mUpdated = updated;
        this.mProduct = product;
        this.mProductChapterList = productChapterList;
    }

    /**
     * This type carries no Response, so the flag alone tells whether the update took effect.
     */
    public boolean getUpdated() {
        return mUpdated;
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Returns the same list object passed to the constructor, not a copy, so changes made through
     * it are shared with all holders.
     */
    public ArrayList<ProductChapter> getProductChapterList() {
        return mProductChapterList;
    }

    /**
     * For example, updated true with null product and chapters prints
     * MyProductSystemServiceUpdateFromRemoteData{mUpdated=true,mProduct=null,mProductChapterList=null}.
     */
    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromRemoteData{" +
                "mUpdated=" + mUpdated +
                "," + "mProduct=" + mProduct +
                "," + "mProductChapterList=" + mProductChapterList +
                "}";
    }
}
