/*
 * Holds a carrousel page looked up by name: the Response, a title, a seeMoreStyle string and a
 * list of Product values. The four final fields are set once by the constructor. Its fields match
 * the by-id carrousel result, but the two are distinct types.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListByCarrouselName function.
 */
public final class ProductSystemServiceGetListByCarrouselNameData {
    /*package*/ final Response mResponse;
    /*package*/ final String mTitle;
    /*package*/ final String mSeeMoreStyle;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCarrouselNameData(
            Response Response,
            String title,
            String seeMoreStyle,
            ArrayList<Product> list) {
        this.mResponse = Response;
        this.mTitle = title;
        this.mSeeMoreStyle = seeMoreStyle;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the style string exactly as received; nothing here checks its value.
     */
    public String getSeeMoreStyle() {
        return mSeeMoreStyle;
    }

    /**
     * The returned list is the one stored here, so edits to it are shared.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Each field is written out in declaration order, or as null.
        return "ProductSystemServiceGetListByCarrouselNameData{" +
                "mResponse=" + mResponse +
                "," + "mTitle=" + mTitle +
                "," + "mSeeMoreStyle=" + mSeeMoreStyle +
                "," + "mList=" + mList +
                "}";
    }
}
