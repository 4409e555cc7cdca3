/*
 * Result of getMyLicenses: the Response and the LicenseInfo records parsed from the answer's
 * "licenses" array for the requested keys, offset and size. These are only the page the server
 * returned; the access checks read the Customer's own License list instead of this one.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.LicenseInfo;
import com.brisatia.domain.Response;

import java.util.ArrayList;

public final class CustomerSystemServiceGetMyLicensesData {

    /*package*/ final Response mResponse;

    /*package*/ final ArrayList<LicenseInfo> mLicenses;

    public CustomerSystemServiceGetMyLicensesData(
            Response response,
            ArrayList<LicenseInfo> licenses) {
        mResponse = response;
        mLicenses = licenses;
    }

    public Response getResponse() {
        return mResponse;
    }

    public ArrayList<LicenseInfo> getLicenses() {
        return mLicenses;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceGetMyLicensesData{" +
                "mResponse=" + mResponse +
                "," + "mLicenses=" + mLicenses +
                "}";
    }

}
