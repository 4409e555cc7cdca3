/*
 * Wraps a single Response. TestSystemService.getResponse404 builds it from the response field of
 * ApiClient.get("/test/404").
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class TestSystemServiceGetResponse404 {
    final Response mResponse;

    public TestSystemServiceGetResponse404(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "TestSystemServiceGetResponse404{" +
                "mResponse=" + mResponse +
        "}";
    }

}
