/*
 * Wraps only the Response of a product list update, with no flag, product or chapter data.
 */
package com.brisatia.systemservices;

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

    /**
     * A null Response prints as MyProductSystemServiceUpdateListData{mResponse=null}.
     */
    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateListData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
