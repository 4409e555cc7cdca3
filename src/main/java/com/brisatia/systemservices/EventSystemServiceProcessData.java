/*
 * Holds the result of processing a single Event: a Response and a processed flag, both final and
 * read back through the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class EventSystemServiceProcessData {
    /*package*/ final Response mResponse;

    /*package*/ final boolean mProcessed;

    public EventSystemServiceProcessData(
            Response response,
            boolean processed) {
        this.mResponse = response;
        this.mProcessed = processed;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getProcessed() {
        return mProcessed;
    }

    /**
     * For example, a null Response with processed true prints
     * EventSystemServiceProcessData{mResponse=null,mProcessed=true}.
     */
    @Override
    public String toString() {
        return "EventSystemServiceProcessData{" +
                "mResponse=" + mResponse +
                "," + "mProcessed=" + mProcessed +
                "}";
    }
}
