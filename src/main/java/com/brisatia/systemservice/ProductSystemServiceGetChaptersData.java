/*
 * Result of listing a product's chapters: the Response and the chapters. From the Java getChapters
 * the list is ascending by sequence, or reversed for a desc order. The list reference is kept as
 * given.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

public final class ProductSystemServiceGetChaptersData {

    /*package*/ final Response mResponse;

    /*package*/ final java.util.ArrayList<ProductChapter> mList;

    public ProductSystemServiceGetChaptersData(
            Response response,
            java.util.ArrayList<ProductChapter> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public java.util.ArrayList<ProductChapter> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetChaptersData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
