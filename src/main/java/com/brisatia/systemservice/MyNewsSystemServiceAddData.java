/*
 * Immutable result of adding a news item to the saved list: the server's Response and an added
 * flag. The service sets added only when the call succeeded and the answer reported the item
 * added.
 */
package com.brisatia.systemservice;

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

    @Override
    public String toString() {
        return "MyNewsSystemServiceAddData{" +
                "mResponse=" + mResponse +
                "," + "mAdded=" + mAdded +
                "}";
    }
}
