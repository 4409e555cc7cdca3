/*
 * Wraps a single Response. TestSystemService.getResponse200 builds it from the response field of
 * ApiClient.get("/test/200").
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class TestSystemServiceGetResponse200 {
    final Response mResponse;

    public TestSystemServiceGetResponse200(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "TestSystemServiceGetResponse200{" +
                "mResponse=" + mResponse +
        "}";
    }

}
