/*
 * Immutable result of removing saved news items: the server's Response and a removed flag. The
 * flag is true only when the call succeeded and the server's answer reported the items removed.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceRemoveData {

    /*package*/ final Response mResponse;

    /*package*/ final boolean mRemoved;

    public MyNewsSystemServiceRemoveData(
            Response response,
            boolean removed) {
        this.mResponse = response;
        this.mRemoved = removed;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRemoved() {
        return mRemoved;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "," + "mRemoved=" + mRemoved +
                "}";
    }
}
