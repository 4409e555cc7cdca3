/*
 * Carries only the server response of a bookmark removal; the local row is not changed by that
 * call.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceRemoveData {
    /*package*/ final Response mResponse;

    public BookmarkSystemServiceRemoveData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceRemoveData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
