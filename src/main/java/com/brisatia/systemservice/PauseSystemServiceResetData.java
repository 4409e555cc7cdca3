/*
 * Carries only the Response of asking the server to clear a catalog's pauses. No local state
 * changes with it.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class PauseSystemServiceResetData {

    /*package*/ final Response mResponse;

    public PauseSystemServiceResetData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceResetData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
