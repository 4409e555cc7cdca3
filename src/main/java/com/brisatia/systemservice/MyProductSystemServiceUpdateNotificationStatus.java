/*
 * Holds only the Response of changing a product's notification status, as returned by the natively
 * implemented updateNotificationStatus.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class MyProductSystemServiceUpdateNotificationStatus {

    /*package*/ final Response mResponse;

    public MyProductSystemServiceUpdateNotificationStatus(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "MyProductSystemServiceUpdateNotificationStatus{" +
                "mResponse=" + mResponse +
                "}";
    }
}
