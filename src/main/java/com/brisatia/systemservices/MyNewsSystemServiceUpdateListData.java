/*
 * Wraps only the Response of a news list update, with no flag or item data.
 */
package com.brisatia.systemservices;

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

    /**
     * A null Response prints as MyNewsSystemServiceUpdateListData{mResponse=null}.
     */
    @Override
    public String toString() {
        return "MyNewsSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
