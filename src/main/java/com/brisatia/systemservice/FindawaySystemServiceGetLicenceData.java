/*
 * Immutable result of getLicence: the API Response and the licence string, which is empty when the
 * answer lacked it because getLicence supplies an empty default.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class FindawaySystemServiceGetLicenceData {

    final Response mResponse;

    final String mLicence;

    public FindawaySystemServiceGetLicenceData(Response response,
                                               String licence) {
        mResponse = response;
        mLicence = licence;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getLicence() {
        return mLicence;
    }

    @Override
    public String toString() {
        return "FindawaySystemServiceGetLicenceData{"
                + "mResponse=" + mResponse + ","
                + "mLicence=" + mLicence
                + "}";
    }
}
