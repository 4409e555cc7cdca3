/*
 * Immutable pair of a Response and an ArrayList of Category values, returned by the category list
 * call.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Category;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CategorySystemServiceGetListData {


    @NonNull
    final Response mResponse;

    @NonNull
    final ArrayList<Category> mList;

    public  CategorySystemServiceGetListData(
            @NonNull Response response,
            @NonNull ArrayList<Category> list
    ) {

        this.mResponse = response;

        // The list reference is stored as given and getList returns that same object, so any
        // change a caller makes to the list shows up in this holder.
        this.mList = list;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @NonNull
    public ArrayList<Category> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "CategorySystemServiceGetListData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
        '}';
    }

}
