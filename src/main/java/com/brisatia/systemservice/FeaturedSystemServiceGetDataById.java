/*
 * Holds the result of a featured-data lookup by id: a Response and a list of FeaturedData. Both
 * are stored once in final fields and read back through the getters and toString.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.FeaturedData;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class FeaturedSystemServiceGetDataById {
    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<FeaturedData> mList;

    public FeaturedSystemServiceGetDataById(
            Response response,
            ArrayList<FeaturedData> list) {
        this.mResponse = response;
        this.mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the same list object given to the constructor, not a copy, so changes made through
     * it show up in later getList and toString calls.
     */
    public ArrayList<FeaturedData> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "FeaturedSystemServiceGetDataById{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }
}
