/*
 * Carries the result of a PDF file request: a Response and the file URL, both final and returned
 * exactly as passed in.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class EbookSystemServiceGetPdfFileData {
    /*package*/ final Response mResponse;

    /*package*/ final String mFileUrl;

    public EbookSystemServiceGetPdfFileData(
            Response response,
            String fileUrl) {
        this.mResponse = response;
        this.mFileUrl = fileUrl;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    /**
     * Null fields print as the text null, so an empty result reads
     * EbookSystemServiceGetPdfFileData{mResponse=null,mFileUrl=null}.
     */
    @Override
    public String toString() {
        return "EbookSystemServiceGetPdfFileData{" +
                "mResponse=" + mResponse +
                "," + "mFileUrl=" + mFileUrl +
                "}";
    }
}
