/*
 * Carries one carousel looked up by name: the server Response, the title, the see-more style
 * string and the product list. All four are fixed in the constructor and then only read.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByCarrouselNameData {

    final Response mResponse;

    final String mTitle;

    final String mSeeMoreStyle;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCarrouselNameData(Response response, String title, String seeMoreStyle, ArrayList<Product> list) {
        this.mResponse = response;
        this.mTitle = title;
        this.mSeeMoreStyle = seeMoreStyle;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getSeeMoreStyle() {
        return this.mSeeMoreStyle;
    }

    public ArrayList<Product> getList() {
        // Hands out the exact list the constructor received, so any change the caller makes to it
        // is seen by every other reader of this holder.
        return this.mList;
    }

    @Override
    public String toString() {
        return "ProductSystemServiceGetListByCarrouselNameData{" +
                "mResponse=" + mResponse +
                ",mTitle=" + mTitle +
                ",mSeeMoreStyle=" + mSeeMoreStyle +
                ",mList=" + mList +
                "}";
    }
}
