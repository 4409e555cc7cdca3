/*
 * Pairs a Response with a list of strings from a Facebook scope request. The constructor keeps the
 * given ArrayList without copying it, and getList returns that same list, so a change made through
 * either reference is visible through the other.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CustomerSystemServiceGetFacebookScopeData {
    final Response mResponse;
    final ArrayList<String> mList;

    public CustomerSystemServiceGetFacebookScopeData(Response response, ArrayList<String> list)
    {
        this.mResponse = response;
        this.mList = list;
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
                ",mList=" + mList +
                "}";
    }
}
