/*
 * Carries a single long id through Android parcels. The constructor stores it, writeToParcel
 * writes it as one long, and the Parcel constructor reads that long back, so the id passes between
 * components unchanged.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to the start of a carrier (mobile) subscription: the request id the activation
 * step sends back.
 */
public final class MobileSubscriptionResponse implements Parcelable {

    final long mSubscriptionRequestId;

    public MobileSubscriptionResponse(long subscriptionRequestId) {
        mSubscriptionRequestId = subscriptionRequestId;
    }

    public long getSubscriptionRequestId() {
        return mSubscriptionRequestId;
    }

    @Override
    public String toString() {
        return "MobileSubscriptionResponse{" +
                "mSubscriptionRequestId=" + mSubscriptionRequestId +
        "}";
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel. createFromParcel hands the parcel
     * to the Parcel constructor, and newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<MobileSubscriptionResponse> CREATOR = new Parcelable.Creator<MobileSubscriptionResponse>() {
        @Override
        public MobileSubscriptionResponse createFromParcel(Parcel in) {
            return new MobileSubscriptionResponse(in);
        }

        @Override
        public MobileSubscriptionResponse[] newArray(int size) {
            return new MobileSubscriptionResponse[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public MobileSubscriptionResponse(Parcel in) {
        mSubscriptionRequestId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mSubscriptionRequestId);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the flattened form holds no file descriptors.
        return 0;
    }
}
