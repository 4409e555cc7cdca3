/*
 * Carries only the Response of refreshing one list of the library. On success that list's local
 * entries already match the server's when this result is built.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceUpdateListData {

    /*package*/ final Response mResponse;

    public MyProductSystemServiceUpdateListData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
