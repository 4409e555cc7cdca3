/*
 * Pairs the server Response with the list of Category records for a category's subcategories. Both
 * are set once in the constructor.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class SubcategorySystemServiceGetListData {

    final Response mResponse;

    final ArrayList<Category> mList;

    public SubcategorySystemServiceGetListData(Response response, ArrayList<Category> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return this.mResponse;
    }

    /**
     * Returns the stored list reference, not a copy, so a caller's changes show up here.
     */
    public ArrayList<Category> getList() {
        return this.mList;
    }

    @Override
    public String toString() {
        return "SubcategorySystemServiceGetListData{" +
                "mResponse=" + mResponse +
                ",mList=" + mList +
                "}";
    }
}
