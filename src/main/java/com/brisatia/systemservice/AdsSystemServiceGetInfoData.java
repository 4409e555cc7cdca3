/*
 * Carries the result of AdsSystemService.getInfo in final fields: the API response, the show flag,
 * and the ad url. The url is null when the server sent no "url" key.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class AdsSystemServiceGetInfoData {
    /*package*/ final Response mResponse;

    /*package*/ final boolean mShow;

    /*package*/ final String mUrl;

    public AdsSystemServiceGetInfoData(
            Response response,
            boolean show,
            String url) {
        this.mResponse = response;
        this.mShow = show;
        this.mUrl = url;
    }

    public Response getResponse() {
        return mResponse;
    }

    public boolean getShow() {
        return mShow;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        // Prints the three fields as they are, so a null url appears as "null".
        return "AdsSystemServiceGetInfoData{" +
                "mResponse=" + mResponse + "," +
                "mShow=" + mShow + "," +
                "mUrl=" + mUrl +
                "}";
    }
}
