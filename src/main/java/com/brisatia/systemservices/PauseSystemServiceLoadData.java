/*
 * Pairs the Response of a pause load with the RemotePause it returned. Both fields are final and
 * stored as given.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.RemotePause;
import com.brisatia.domain.Response;

/**
 * Struct returned by the PauseSystemService::load function.
 */
public final class PauseSystemServiceLoadData {
    /*package*/ final Response mResponse;
    /*package*/ final RemotePause mRemotePause;

    public PauseSystemServiceLoadData(
            Response Response,
            RemotePause remotePause) {
        this.mResponse = Response;
        this.mRemotePause = remotePause;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Returns the stored RemotePause reference, which may be null if the constructor received
     * null.
     */
    public RemotePause getRemotePause() {
        return mRemotePause;
    }

    @Override
    public String toString() {
        // Concatenation shows a null field as null.
        return "PauseSystemServiceLoadData{" +
                "mResponse=" + mResponse +
                "," + "mRemotePause=" + mRemotePause +
                "}";
    }
}
