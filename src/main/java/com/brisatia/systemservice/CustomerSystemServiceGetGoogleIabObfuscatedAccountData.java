package com.brisatia.systemservice;

import com.brisatia.domain.Response;

/**
 * Holds the Response and the account string for Google in-app billing.
 */
public final class CustomerSystemServiceGetGoogleIabObfuscatedAccountData {

    /*package*/ final Response mResponse;

    /*package*/ final String mAccount;

    /**
     * Both values are stored unchecked; the account may be null.
     */
    public CustomerSystemServiceGetGoogleIabObfuscatedAccountData(
            Response response,
            String account) {
        mResponse = response;
        mAccount = account;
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
                "," + "mAccount=" + mAccount +
                "}";
    }

}
