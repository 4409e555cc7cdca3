/*
 * Pairs a yes/no with a reason for reading a news item: canAccessNewsItem fills it with (false,
 * "not-logged"), (true, "") or (false, "unauthorized"), and canDownloadNewsItem copies its reason
 * when access is refused.
 */
package com.brisatia.systemservice;

public final class CustomerSystemServiceCanAccessNewsItemData {

    /*package*/ final boolean mCanAccess;

    /*package*/ final String mReason;

    public CustomerSystemServiceCanAccessNewsItemData(
            boolean canAccess,
            String reason) {
        mCanAccess = canAccess;
        mReason = reason;
    }

    public boolean getCanAccess() {
        return mCanAccess;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return "CustomerSystemServiceCanAccessNewsItemData{" +
                "mCanAccess=" + mCanAccess +
                "," + "mReason=" + mReason +
                "}";
    }

}
