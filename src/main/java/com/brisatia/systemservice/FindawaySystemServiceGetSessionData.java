/*
 * Immutable result of getSession: the API Response and the session string, which is empty when the
 * answer had none because getSession supplies an empty default.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetSessionData {

    final Response mResponse;

    final String mSession;

    public FindawaySystemServiceGetSessionData(Response response,
                                               String session) {
        mResponse = response;
        mSession = session;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getSession() {
        return mSession;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetSessionData{"
                + "mResponse=" + mResponse + ","
                + "mSession=" + mSession
                + "}";
    }
}
