/*
 * Carries only the server response of a bookmark add. Any local update has already happened inside
 * send.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceAddData {
    /*package*/ final Response mResponse;

    public BookmarkSystemServiceAddData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceAddData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
