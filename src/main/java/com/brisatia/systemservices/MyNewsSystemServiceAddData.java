/*
 * Holds the result of adding a news item: a Response and an added flag, both final and read back
 * through the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceAddData {
    /*package*/ final Response mResponse;

    /*package*/ final boolean mAdded;

    public MyNewsSystemServiceAddData(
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
     * For example, a null Response with added false prints
     * MyNewsSystemServiceAddData{mResponse=null,mAdded=false}.
     */
    @Override
    public String toString() {
        return "MyNewsSystemServiceAddData{" +
                "mResponse=" + mResponse +
                "," + "mAdded=" + mAdded +
                "}";
    }
}
