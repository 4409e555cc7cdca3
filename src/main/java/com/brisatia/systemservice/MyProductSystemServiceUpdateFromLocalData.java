/*
 * Result of checking the stored copy of a product against the caller's. When something is stored,
 * the product and chapters are the stored ones, and updated tells whether they differ from the
 * caller's. When nothing is stored, updated is false and the caller's own product and list come
 * back.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

public final class MyProductSystemServiceUpdateFromLocalData {

    /*package*/ final boolean mUpdated;

    /*package*/ final Product mProduct;

    /*package*/ final java.util.ArrayList<ProductChapter> mProductChapterList;

    public MyProductSystemServiceUpdateFromLocalData(
            boolean updated,
            Product product,
            java.util.ArrayList<ProductChapter> productChapterList) {
        this.mUpdated = updated;
        this.mProduct = product;
        // The list reference is kept as given, so later changes to it show through the getter.
        this.mProductChapterList = productChapterList;
    }

    public boolean getUpdated() {
        return mUpdated;
    }

    public Product getProduct() {
        return mProduct;
    }

    public java.util.ArrayList<ProductChapter> getProductChapterList() {
        return mProductChapterList;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateFromLocalData{" +
                "mUpdated=" + mUpdated +
                "," + "mProduct=" + mProduct +
                "," + "mProductChapterList=" + mProductChapterList +
                "}";
    }
}
