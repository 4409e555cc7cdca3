/*
 * Immutable result of getPdfFile: the API Response and the file link, which is an empty string
 * when the answer lacks fileUrl because optString supplies that default.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class EbookSystemServiceGetPdfFileData {

    final Response mResponse;

    final String mFileUrl;

    public EbookSystemServiceGetPdfFileData(Response response,
                                            String fileUrl) {
        mResponse = response;
        mFileUrl = fileUrl;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    @Override
    public String toString() {
        return "EbookSystemServiceGetPdfFileData{"
                + "mResponse=" + mResponse + ","
                + "mFileUrl=" + mFileUrl
                + "}";
    }
}
