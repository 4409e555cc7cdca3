/*
 * Immutable result of the ads info call: a Response, a show flag and a URL, each set once in the
 * constructor and read back through its getter.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import com.brisatia.domain.Response;

public final class AdsSystemServiceGetInfoData {


    @NonNull
    final Response mResponse;

    @NonNull
    final boolean mShow;

    @NonNull
    final String mUrl;

    public  AdsSystemServiceGetInfoData(
            @NonNull Response response,
            @NonNull boolean show,
            @NonNull String url
    ) {

        this.mResponse = response;

        this.mShow = show;

        this.mUrl = url;

    }

    @NonNull
    public Response getResponse() {
        return mResponse;
    }

    @NonNull
    public boolean getShow() {
        return mShow;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        // Joins the fields as name=value pairs separated by commas. For example, show true and url
        // "u" end the text with ,mShow=true,mUrl=u}, and a null field would print as null.
        return "AdsSystemServiceGetInfoData{" +
                "mResponse=" + mResponse +
                "," + "mShow=" + mShow +
                "," + "mUrl=" + mUrl +
        '}';
    }

}
