/*
 * Wraps a single Response. TestSystemService.getResponse500 builds it from the response field of
 * ApiClient.get("/test/500").
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class TestSystemServiceGetResponse500 {
    final Response mResponse;

    public TestSystemServiceGetResponse500(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "TestSystemServiceGetResponse500{" +
                "mResponse=" + mResponse +
        "}";
    }

}
