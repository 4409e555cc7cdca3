/*
 * Carries only the Response of uploading one pause. On success the stored pause has already been
 * marked uploaded.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class PauseSystemServiceSaveData {

    /*package*/ final Response mResponse;

    public PauseSystemServiceSaveData(
            Response response) {
        this.mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceSaveData{" +
                "mResponse=" + mResponse +
                "}";
    }
}
