/*
 * Holds the Response of an auto-login token request together with the token string. Both fields
 * are final and are set once by the constructor, with no checks for null or for content.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetAutoLoginTokenData {
    final Response mResponse;
    /**
     * Stored exactly as passed in, so a null token is kept as null and toString prints it as
     * "null".
     */
    final String mAutoLoginToken;

    public CustomerSystemServiceGetAutoLoginTokenData(Response response, String autoLoginToken)
    {
        this.mResponse = response;
        this.mAutoLoginToken = autoLoginToken;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAutoLoginToken() {
        return mAutoLoginToken;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetAutoLoginTokenData{" +
                "mResponse=" + mResponse +
                ",mAutoLoginToken=" + mAutoLoginToken +
                "}";
    }
}
