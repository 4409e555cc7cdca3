/*
 * Holds the result of removing news items: a Response and a removed flag, both final and returned
 * unchanged by the getters.
 */
package com.brisatia.systemservices;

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

    /**
     * For example, a null Response with removed true prints
     * MyNewsSystemServiceRemoveData{mResponse=null,mRemoved=true}.
     */
    @Override
    public String toString() {
        return "MyNewsSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "," + "mRemoved=" + mRemoved +
                "}";
    }
}
