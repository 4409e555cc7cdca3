/*
 * Pairs the Response of a chapter lookup with the list of ProductChapter values for a product.
 * Both references are final and kept as passed in.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.ProductChapter;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getChapters function.
 */
public final class ProductSystemServiceGetChaptersData {
    /*package*/ final Response mResponse;
    /*package*/ final ArrayList<ProductChapter> mList;

    public ProductSystemServiceGetChaptersData(
            Response Response,
            ArrayList<ProductChapter> list) {
        this.mResponse = Response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the list held here rather than a copy, so changes are visible to every holder.
     */
    public ArrayList<ProductChapter> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Each field prints through concatenation, or as null when it is missing.
        return "ProductSystemServiceGetChaptersData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
