/*
 * Holds the result of removing a product from a list: a Response and a removed flag, both final
 * and returned unchanged.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceRemoveData {
    /*package*/ final Response mResponse;

    /*package*/ final boolean mRemoved;

    public MyProductSystemServiceRemoveData(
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
     * For example, a null Response with removed false prints
     * MyProductSystemServiceRemoveData{mResponse=null,mRemoved=false}.
     */
    @Override
    public String toString() {
        return "MyProductSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "," + "mRemoved=" + mRemoved +
                "}";
    }
}
