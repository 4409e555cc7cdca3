/*
 * Immutable result of removing a product from one of the customer's lists: the server's Response
 * and a removed flag. MyProductSystemService.remove sets removed equal to the response's success.
 */
package com.brisatia.systemservice;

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

    @Override
    public String toString() {
        return "MyProductSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "," + "mRemoved=" + mRemoved +
                "}";
    }
}
