/*
 * Immutable answer to canAccessNewsItem: an access flag and a non-null reason string, fixed at
 * construction and read back through getCanAccess and getReason.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

public final class CustomerSystemServiceCanAccessNewsItemData {


    @NonNull
    final boolean mCanAccess;

    @NonNull
    final String mReason;

    public  CustomerSystemServiceCanAccessNewsItemData(
            @NonNull boolean canAccess,
            @NonNull String reason
    ) {

        this.mCanAccess = canAccess;

        this.mReason = reason;

    }

    @NonNull
    public boolean getCanAccess() {
        return mCanAccess;
    }

    @NonNull
    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        // For canAccess false and reason "r", this yields
        // CustomerSystemServiceCanAccessNewsItemData{mCanAccess=false,mReason=r}.
        return "CustomerSystemServiceCanAccessNewsItemData{" +
                "mCanAccess=" + mCanAccess +
                "," + "mReason=" + mReason +
        '}';
    }

}
