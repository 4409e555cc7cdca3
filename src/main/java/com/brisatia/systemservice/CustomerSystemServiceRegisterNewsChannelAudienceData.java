package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Same shape as the other audience results: a Response plus a registered flag, both final and
 * visible to the whole systemservice package.
 */
public final class CustomerSystemServiceRegisterNewsChannelAudienceData {

    final Response mResponse;

    /**
     * Package-private and final: code in com.brisatia.systemservice can read it directly, but nothing
     * can reassign it after the constructor runs.
     */
    final boolean mRegistered;

    public CustomerSystemServiceRegisterNewsChannelAudienceData(Response response,
                                                                boolean registered) {
        mResponse = response;
        mRegistered = registered;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getRegistered() {
        return mRegistered;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceRegisterNewsChannelAudienceData{"
                + "mResponse=" + mResponse + ","
                + "mRegistered=" + mRegistered
                + "}";
    }
}
