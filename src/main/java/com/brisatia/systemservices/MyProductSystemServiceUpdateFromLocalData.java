/*
 * Holds the outcome of updating a product from local data: an updated flag, the Product and its
 * chapter list. All three are final and exposed unchanged through the getters and toString.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

import java.util.ArrayList;

public final class MyProductSystemServiceUpdateFromLocalData {
    /*package*/ final boolean mUpdated;

    /*package*/ final Product mProduct;

    /*package*/ final ArrayList<ProductChapter> mProductChapterList;

    public MyProductSystemServiceUpdateFromLocalData(
            boolean updated,
            Product product,
            ArrayList<ProductChapter> productChapterList) {
        this.mUpdated = updated;
        this.mProduct = product;
        this.mProductChapterList = productChapterList;
    }

    /**
     * Unlike the add and remove results, this type has no Response, so this flag is the only
     * success signal.
     */
    public boolean getUpdated() {
        return mUpdated;
    }

    public Product getProduct() {
        return mProduct;
    }

    /**
     * Returns the list reference stored at construction, so edits made through it are visible to
     * every later reader.
     */
    public ArrayList<ProductChapter> getProductChapterList() {
        return mProductChapterList;
    }

    /**
     * For example, updated false with null product and chapters prints
     * MyProductSystemServiceUpdateFromLocalData{mUpdated=false,mProduct=null,mProductChapterList=null}.
     */
    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromLocalData{" +
                "mUpdated=" + mUpdated +
                "," + "mProduct=" + mProduct +
                "," + "mProductChapterList=" + mProductChapterList +
                "}";
    }
}
