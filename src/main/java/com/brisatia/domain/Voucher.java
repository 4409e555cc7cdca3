/*
 * Holds the subscription plan id that a checked voucher grants, as one immutable long that can
 * travel in an Android Parcel. CREATOR rebuilds it through the Parcel constructor, which reads
 * back the single long that writeToParcel writes.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A checked voucher: the subscription plan it grants.
 */
public final class Voucher implements Parcelable {

    final long mSubscriptionPlanId;

    public Voucher(long subscriptionPlanId) {
        mSubscriptionPlanId = subscriptionPlanId;
    }

    public long getSubscriptionPlanId() {
        return mSubscriptionPlanId;
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "mSubscriptionPlanId=" + mSubscriptionPlanId +
        "}";
    }

    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Voucher(Parcel in) {
        mSubscriptionPlanId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this one long, so reading and writing need to agree on nothing
        // beyond it.
        dest.writeLong(mSubscriptionPlanId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
