/*
 * Carries only the Response of refreshing the saved news list. On success the local table is
 * rebuilt from the server's list before this result is built.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyNewsSystemServiceUpdateListData {

    /*package*/ final Response mResponse;

    public MyNewsSystemServiceUpdateListData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyNewsSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
