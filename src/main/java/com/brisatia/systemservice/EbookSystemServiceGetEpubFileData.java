/*
 * Immutable result of getEpubFile: the Response, the plain file link, the DRM file link, a DRM
 * flag and a DRM key. They are filled from the answer, with empty-string or false defaults.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class EbookSystemServiceGetEpubFileData {

    final Response mResponse;

    final String mFileUrl;

    final String mDrmFileUrl;

    /**
     * Read with optBoolean, so an answer without hasDrm gives false.
     */
    final boolean mHasDrm;

    final String mDrmKey;

    public EbookSystemServiceGetEpubFileData(Response response,
                                             String fileUrl,
                                             String drmFileUrl,
                                             boolean hasDrm,
                                             String drmKey) {
        mResponse = response;
        mFileUrl = fileUrl;
        mDrmFileUrl = drmFileUrl;
        mHasDrm = hasDrm;
        mDrmKey = drmKey;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getDrmFileUrl() {
        return mDrmFileUrl;
    }

    public boolean getHasDrm() {
        return mHasDrm;
    }

    public String getDrmKey() {
        return mDrmKey;
    }

    @Override
    public String toString() {
        // Lists all five fields in constructor order.
        return "EbookSystemServiceGetEpubFileData{"
                + "mResponse=" + mResponse + ","
                + "mFileUrl=" + mFileUrl + ","
                + "mDrmFileUrl=" + mDrmFileUrl + ","
                + "mHasDrm=" + mHasDrm + ","
                + "mDrmKey=" + mDrmKey
                + "}";
    }
}
