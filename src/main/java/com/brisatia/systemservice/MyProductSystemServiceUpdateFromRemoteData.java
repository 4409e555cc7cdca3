/*
 * Result of fetching a product and its chapters from the server. Updated is true when the call
 * succeeded and the local library and chapter rows were refreshed, and false when the call failed.
 * The product and chapters are those parsed from the answer either way.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.ProductChapter;

public final class MyProductSystemServiceUpdateFromRemoteData {

    /*package*/ final boolean mUpdated;

    /*package*/ final Product mProduct;

    /*package*/ final java.util.ArrayList<ProductChapter> mProductChapterList;

    public MyProductSystemServiceUpdateFromRemoteData(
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
        return "MyProductSystemServiceUpdateFromRemoteData{" +
                "mUpdated=" + mUpdated +
                "," + "mProduct=" + mProduct +
                "," + "mProductChapterList=" + mProductChapterList +
                "}";
    }
}
