/*
 * Return type of SubcategorySystemService.getList: a Response and a list of Category values, both
 * set in the constructor and returned unchanged.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SubcategorySystemServiceGetListData {
    final Response mResponse;

    final ArrayList<Category> mList;

    public SubcategorySystemServiceGetListData(
            Response response,
            ArrayList<Category> list) {
        this.mResponse = response;
        // Stored as given, so an empty list and a null list stay distinct; nothing substitutes a
        // default.
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<Category> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "SubcategorySystemServiceGetListData{" +
                "mResponse=" + mResponse +
        "," + "mList=" + mList +
        "}";
    }

}
