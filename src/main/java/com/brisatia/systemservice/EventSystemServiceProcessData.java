/*
 * Immutable result of process: the API Response and a processed flag that process sets from that
 * same Response's success value.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class EventSystemServiceProcessData {

    final Response mResponse;

    final boolean mProcessed;

    public EventSystemServiceProcessData(Response response,
                                         boolean processed) {
        mResponse = response;
        mProcessed = processed;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getProcessed() {
        return mProcessed;
    }

    @Override
    public String toString() {
        return "EventSystemServiceProcessData{"
                + "mResponse=" + mResponse + ","
                + "mProcessed=" + mProcessed
                + "}";
    }
}
