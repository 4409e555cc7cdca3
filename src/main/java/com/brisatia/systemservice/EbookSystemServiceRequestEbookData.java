/*
 * Immutable result of requestEbook: the API Response, a file link and the partner's item id. Both
 * strings are read with optString, so a missing field becomes an empty string.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.Response;

public final class EbookSystemServiceRequestEbookData {

    final Response mResponse;

    final String mFileUrl;

    /**
     * Read from itemPartnerId in the answer; nothing here checks that it is set.
     */
    final String mItemPartnerId;

    public EbookSystemServiceRequestEbookData(Response response,
                                              String fileUrl,
                                              String itemPartnerId) {
        mResponse = response;
        mFileUrl = fileUrl;
        mItemPartnerId = itemPartnerId;
    }

    public Response getResponse() {
        return mResponse;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getItemPartnerId() {
        return mItemPartnerId;
    }

    @Override
    public String toString() {
        return "EbookSystemServiceRequestEbookData{"
                + "mResponse=" + mResponse + ","
                + "mFileUrl=" + mFileUrl + ","
                + "mItemPartnerId=" + mItemPartnerId
                + "}";
    }
}
