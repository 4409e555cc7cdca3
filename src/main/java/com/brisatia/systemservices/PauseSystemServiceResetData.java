/*
 * Wraps the Response of a pause reset, which carries no other data. The field is final and set
 * once.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

/**
 * Struct returned by the PauseSystemService::reset function.
 */
public final class PauseSystemServiceResetData {
    /*package*/ final Response mResponse;

    public PauseSystemServiceResetData(
            Response Response) {
        this.mResponse = Response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // A null response prints as null.
        return "PauseSystemServiceResetData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
