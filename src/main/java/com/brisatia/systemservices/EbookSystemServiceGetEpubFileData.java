/*
 * Carries the result of an EPUB file request: a Response, the file URL, a DRM flag and the DRM
 * key. All four are fixed at construction and returned unchanged by the getters.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class EbookSystemServiceGetEpubFileData {
    /*package*/ final Response mResponse;

    /*package*/ final String mFileUrl;

    /*package*/ final boolean mHasDrm;

    /*package*/ final String mDrmKey;

    public EbookSystemServiceGetEpubFileData(
            Response response,
            String fileUrl,
            boolean hasDrm,
            String drmKey) {
        this.mResponse = response;
        this.mFileUrl = fileUrl;
        this.mHasDrm = hasDrm;
        this.mDrmKey = drmKey;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    /**
     * The flag is stored on its own, and this class does not tie it to mDrmKey, so readers use
     * this value to decide whether the key applies.
     */
    public boolean getHasDrm() {
        return mHasDrm;
    }

    public String getDrmKey() {
        return mDrmKey;
    }

    /**
     * Fields are joined with commas and no spaces; for example, URL a.epub, no DRM and a null key
     * end in mFileUrl=a.epub,mHasDrm=false,mDrmKey=null}.
     */
    @Override
    public String toString() {
        return "EbookSystemServiceGetEpubFileData{" +
                "mResponse=" + mResponse +
                "," + "mFileUrl=" + mFileUrl +
                "," + "mHasDrm=" + mHasDrm +
                "," + "mDrmKey=" + mDrmKey +
                "}";
    }
}
