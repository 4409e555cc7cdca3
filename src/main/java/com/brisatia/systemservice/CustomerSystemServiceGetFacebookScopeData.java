/*
 * Result of getFacebookScope: the Response plus the strings of the answer's "list" array, kept in
 * order. When getFacebookScope builds it, a missing array yields an empty list rather than null,
 * because the ArrayList is created before the loop.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CustomerSystemServiceGetFacebookScopeData {

    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<String> mList;

    public CustomerSystemServiceGetFacebookScopeData(
            Response response,
            ArrayList<String> list) {
        mResponse = response;
        mList = list;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<String> getList() {
        return mList;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetFacebookScopeData{" +
                "mResponse=" + mResponse +
                "," + "mList=" + mList +
                "}";
    }

}
