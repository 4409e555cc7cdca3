/*
 * Holds the result of a featured-data lookup by name: a Response and a list of FeaturedData. Both
 * are stored once in final fields and read back through the getters and toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetDataByName {
    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<FeaturedData> mList;

    public FeaturedSystemServiceGetDataByName(
            Response response,
            ArrayList<FeaturedData> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Hands back the list reference kept since construction, so edits made by one caller are seen
     * by every other holder of this instance.
     */
    public ArrayList<FeaturedData> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "FeaturedSystemServiceGetDataByName{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
