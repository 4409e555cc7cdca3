/*
 * Flat result of SearchSystemService.search: a Response and one list of Product values, stored as
 * given and returned by the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Product;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SearchSystemServiceSearchData {
    final Response mResponse;

    final ArrayList<Product> mList;

    public SearchSystemServiceSearchData(
            Response response,
            ArrayList<Product> list) {
        this.mResponse = response;
        // The list is shared with the caller rather than copied.
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Product> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "SearchSystemServiceSearchData{" +
                "mResponse=" + mResponse +
        "," + "mList=" + mList +
        "}";
    }

}
