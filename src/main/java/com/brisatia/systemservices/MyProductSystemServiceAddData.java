/*
 * Holds the result of adding a product to a list: a Response and an added flag, both final and
 * read back through the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceAddData {
    /*package*/ final Response mResponse;

    /*package*/ final boolean mAdded;

    public MyProductSystemServiceAddData(
            Response response,
            boolean added) {
        this.mResponse = response;
        this.mAdded = added;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getAdded() {
        return mAdded;
    }

    /**
     * For example, a null Response with added true prints
     * MyProductSystemServiceAddData{mResponse=null,mAdded=true}.
     */
    @Override
    public String toString() {
        return "MyProductSystemServiceAddData{" +
                "mResponse=" + mResponse +
                "," + "mAdded=" + mAdded +
                "}";
    }
}
