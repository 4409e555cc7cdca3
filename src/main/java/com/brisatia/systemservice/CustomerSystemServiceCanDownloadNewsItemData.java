/*
 * Answer of canDownloadNewsItem: (false, reason) copies the access refusal, (false,
 * "product-engine-not-allowed") marks an accessible item whose audio URL is empty, and (true, "")
 * an accessible item with audio; both fields are final and set once.
 */
package com.brisatia.systemservice;

public final class CustomerSystemServiceCanDownloadNewsItemData {

    /*package*/ final boolean mCanDownload;

    /*package*/ final String mReason;

    public CustomerSystemServiceCanDownloadNewsItemData(
            boolean canDownload,
            String reason) {
        mCanDownload = canDownload;
        mReason = reason;
    }

    public boolean getCanDownload() {
        return mCanDownload;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanDownloadNewsItemData{" +
                "mCanDownload=" + mCanDownload +
                "," + "mReason=" + mReason +
                "}";
    }

}
