package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Holds the Response and the auto-login token; check the Response before using the token.
 */
public final class CustomerSystemServiceGetAutoLoginTokenData {

    /*package*/ final Response mResponse;

    /*package*/ final String mAutoLoginToken;

    /**
     * Both values are stored unchecked, so the token may be null.
     */
    public CustomerSystemServiceGetAutoLoginTokenData(
            Response response,
            String autoLoginToken) {
        mResponse = response;
        mAutoLoginToken = autoLoginToken;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAutoLoginToken() {
        return mAutoLoginToken;
    }

    @Override
    public String toString() {
        // The token itself is left out of the returned text; only whether one is present is
        // shown.
        return "CustomerSystemServiceGetAutoLoginTokenData{" +
                "mResponse=" + mResponse +
                "," + "mAutoLoginToken=" + (mAutoLoginToken == null ? "null" : "<hidden>") +
                "}";
    }

}
