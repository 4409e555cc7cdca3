/*
 * Holds the result of a licence request: a Response and the licence as a String, stored once and
 * returned unchanged by the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetLicenceData {
    /*package*/ final Response mResponse;

    /*package*/ final String mLicence;

    public FindawaySystemServiceGetLicenceData(
            Response response,
            String licence) {
        this.mResponse = response;
        this.mLicence = licence;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getLicence() {
        return mLicence;
    }

    /**
     * For example, a null Response with licence abc prints
     * FindawaySystemServiceGetLicenceData{mResponse=null,mLicence=abc}.
     */
    @Override
    public String toString() {
        return "FindawaySystemServiceGetLicenceData{" +
                "mResponse=" + mResponse +
                "," + "mLicence=" + mLicence +
                "}";
    }
}
