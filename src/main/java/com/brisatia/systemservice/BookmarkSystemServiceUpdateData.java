/*
 * Carries only the server response of a bookmark update. A bookmark marked removed was sent as a
 * removal.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceUpdateData {
    /*package*/ final Response mResponse;

    public BookmarkSystemServiceUpdateData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceUpdateData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
