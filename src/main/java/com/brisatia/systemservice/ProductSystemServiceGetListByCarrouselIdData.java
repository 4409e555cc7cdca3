/*
 * Carries one carousel looked up by id: the server Response, the carousel title, its see-more
 * style string and its products. All four are fixed in the constructor and read through getters.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class ProductSystemServiceGetListByCarrouselIdData {

    final Response mResponse;

    final String mTitle;

    final String mSeeMoreStyle;

    final ArrayList<Product> mList;

    public ProductSystemServiceGetListByCarrouselIdData(Response response, String title, String seeMoreStyle, ArrayList<Product> list) {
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
        // The stored list itself is returned with no copy, so additions or removals by a caller
        // show up in this holder and in toString.
        return this.mList;
    }

    @Override
    public String toString() {
        // A null field prints as null here, and the list prints through its own toString.
        return "ProductSystemServiceGetListByCarrouselIdData{" +
                "mResponse=" + mResponse +
                ",mTitle=" + mTitle +
                ",mSeeMoreStyle=" + mSeeMoreStyle +
                ",mList=" + mList +
                "}";
    }
}
