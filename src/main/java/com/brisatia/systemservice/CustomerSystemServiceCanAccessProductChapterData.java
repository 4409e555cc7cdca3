/*
 * Result of canAccessProductChapter and canAccessProductChapterListItem, both built from one
 * reason string, so mCanAccess is true exactly when mReason is empty: the string accessDenial
 * gives, or "" once free chapters clear a refusal other than "not-logged".
 */
package com.brisatia.systemservice;

public final class CustomerSystemServiceCanAccessProductChapterData {

    /*package*/ final boolean mCanAccess;

    /*package*/ final String mReason;

    public CustomerSystemServiceCanAccessProductChapterData(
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
        return "CustomerSystemServiceCanAccessProductChapterData{" +
                "mCanAccess=" + mCanAccess +
                "," + "mReason=" + mReason +
                "}";
    }

}
