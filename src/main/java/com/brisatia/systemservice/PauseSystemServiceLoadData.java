/*
 * Result of loading the saved pause for a catalog id: the Response and the first pause of the
 * server's list. With no pauses, the RemotePause is built from null, so check the response first.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.RemotePause;
import com.brisatia.domain.Response;

public final class PauseSystemServiceLoadData {

    /*package*/ final Response mResponse;

    /*package*/ final RemotePause mRemotePause;

    public PauseSystemServiceLoadData(
            Response response,
            RemotePause remotePause) {
        this.mResponse = response;
        this.mRemotePause = remotePause;
    }

    public Response getResponse() {
        return mResponse;
    }

    public RemotePause getRemotePause() {
        return mRemotePause;
    }

    @Override
    public String toString() {
        return "PauseSystemServiceLoadData{" +
                "mResponse=" + mResponse +
                "," + "mRemotePause=" + mRemotePause +
                "}";
    }
}
