/*
 * Carries, in final fields, the result of the category list fetch: the server response and the
 * categories parsed from its "list" key. The list is filled even when the response failed.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CategorySystemServiceGetListData {
    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<Category> mList;

    public CategorySystemServiceGetListData(
            Response response,
            ArrayList<Category> list) {
        this.mResponse = response;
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
        return "CategorySystemServiceGetListData{" +
                "mResponse=" + mResponse + "," +
                "mList=" + mList +
                "}";
    }
}
