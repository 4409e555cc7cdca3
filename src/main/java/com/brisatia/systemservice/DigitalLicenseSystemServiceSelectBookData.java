/*
 * Immutable wrapper for the Response of a book selection call; selectBook keeps nothing else from
 * the answer.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class DigitalLicenseSystemServiceSelectBookData {

    final Response mResponse;

    public DigitalLicenseSystemServiceSelectBookData(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    @Override
    public String toString() {
        return "DigitalLicenseSystemServiceSelectBookData{"
                + "mResponse=" + mResponse
                + "}";
    }
}
