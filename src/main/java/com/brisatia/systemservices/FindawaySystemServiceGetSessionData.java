/*
 * Holds the result of a session request: a Response and the session as a String, stored once and
 * returned unchanged by the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetSessionData {
    /*package*/ final Response mResponse;

    /*package*/ final String mSession;

    public FindawaySystemServiceGetSessionData(
            Response response,
            String session) {
        this.mResponse = response;
        this.mSession = session;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getSession() {
        return mSession;
    }

    /**
     * For example, a null Response with session s1 prints
     * FindawaySystemServiceGetSessionData{mResponse=null,mSession=s1}.
     */
    @Override
    public String toString() {
        return "FindawaySystemServiceGetSessionData{" +
                "mResponse=" + mResponse +
                "," + "mSession=" + mSession +
                "}";
    }
}
