/*
 * Carries only the server response of updateAll. Local rows were merged only if that response
 * succeeded.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class BookmarkSystemServiceUpdateAllData {
    /*package*/ final Response mResponse;

    public BookmarkSystemServiceUpdateAllData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "BookmarkSystemServiceUpdateAllData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
