/*
 * Holds one carrousel page: the Response, a title, a seeMoreStyle string and the list of Product
 * values. All four are final and stored as passed in. The type has the same shape as the by-name
 * carrousel result but is a separate type, so one cannot be passed where the other is expected.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

/**
 * Struct returned by the ProductSystemService::getListByCarrouselId function.
 */
public final class ProductSystemServiceGetListByCarrouselIdData {
    /*package*/ final Response mResponse;
    /*package*/ final String mTitle;
    /*package*/ final String mSeeMoreStyle;
    /*package*/ final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCarrouselIdData(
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
     * Returns the style string as stored; no allowed values are enforced here.
     */
    public String getSeeMoreStyle() {
        return mSeeMoreStyle;
    }

    /**
     * Hands back the product list instance itself, not a copy.
     */
    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        // Concatenation renders each of the four fields in order, printing null for any missing
        // one.
        return "ProductSystemServiceGetListByCarrouselIdData{" +
                "mResponse=" + mResponse +
                "," + "mTitle=" + mTitle +
                "," + "mSeeMoreStyle=" + mSeeMoreStyle +
                "," + "mList=" + mList +
                "}";
    }
}
