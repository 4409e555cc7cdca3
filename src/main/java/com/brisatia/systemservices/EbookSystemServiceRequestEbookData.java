/*
 * Carries the result of an ebook request: a Response, the file URL and the item partner id, each
 * assigned once in the constructor.
 */
package com.brisatia.systemservices;

import com.brisatia.domain.Response;

public final class EbookSystemServiceRequestEbookData {
    /*package*/ final Response mResponse;

    /*package*/ final String mFileUrl;

    /*package*/ final String mItemPartnerId;

    public EbookSystemServiceRequestEbookData(
            Response response,
            String fileUrl,
            String itemPartnerId) {
        this.mResponse = response;
        this.mFileUrl = fileUrl;
        this.mItemPartnerId = itemPartnerId;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    /**
     * The partner id is kept as the String passed in, with no parsing or validation here.
     */
    public String getItemPartnerId() {
        return mItemPartnerId;
    }

    /**
     * Fields are printed in constructor order and separated by commas with no spaces.
     */
    @Override
    public String toString() {
        return "EbookSystemServiceRequestEbookData{" +
                "mResponse=" + mResponse +
                "," + "mFileUrl=" + mFileUrl +
                "," + "mItemPartnerId=" + mItemPartnerId +
                "}";
    }
}
