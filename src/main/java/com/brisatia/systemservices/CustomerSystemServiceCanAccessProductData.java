/*
 * Immutable answer to canAccessProduct: an access flag and a reason string that, unlike in the
 * news item variant, may be null.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CustomerSystemServiceCanAccessProductData {


    @NonNull
    final boolean mCanAccess;

    /**
     * Callers of getReason must handle null; in that case toString prints mReason=null.
     */
    @Nullable
    final String mReason;

    public  CustomerSystemServiceCanAccessProductData(
            @NonNull boolean canAccess,
            @Nullable String reason
    ) {

        this.mCanAccess = canAccess;

        this.mReason = reason;

    }

    @NonNull
    public boolean getCanAccess() {
        return mCanAccess;
    }

    @Nullable
    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        // For canAccess true and no reason, this yields
        // CustomerSystemServiceCanAccessProductData{mCanAccess=true,mReason=null}.
        return "CustomerSystemServiceCanAccessProductData{" +
                "mCanAccess=" + mCanAccess +
                "," + "mReason=" + mReason +
        '}';
    }

}
