/*
 * Wraps only the Response of a pause save. The field is final and set once by the constructor.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

/**
 * Struct returned by the PauseSystemService::save function.
 */
public final class PauseSystemServiceSaveData {
    /*package*/ final Response mResponse;

    public PauseSystemServiceSaveData(
            Response Response) {
        this.mResponse = Response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        // Renders the single field, or null when it is absent.
        return "PauseSystemServiceSaveData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
