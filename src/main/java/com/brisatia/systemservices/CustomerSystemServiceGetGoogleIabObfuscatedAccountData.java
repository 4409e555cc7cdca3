/*
 * Bundles a Response with an account string. Both are kept in final fields and read through plain
 * getters, and toString prints both inside braces.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class CustomerSystemServiceGetGoogleIabObfuscatedAccountData {
    final Response mResponse;
    /**
     * This field is not checked for null or empty, so either reaches callers unchanged.
     */
    final String mAccount;

    public CustomerSystemServiceGetGoogleIabObfuscatedAccountData(Response response, String account)
    {
        this.mResponse = response;
        this.mAccount = account;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getAccount() {
        return mAccount;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetGoogleIabObfuscatedAccountData{" +
                "mResponse=" + mResponse +
                ",mAccount=" + mAccount +
                "}";
    }
}
