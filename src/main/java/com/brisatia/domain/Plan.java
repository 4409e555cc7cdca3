/*
 * Carries a plan record and moves it across Android Parcels: three long ids, five strings, a float
 * price and three ints. writeToParcel and the Parcel constructor list the twelve fields in the
 * same order. That order interleaves longs, strings, a float and ints rather than grouping them by
 * type, so each read must stay aligned with its write. Nothing checks or converts values.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class Plan implements Parcelable {

    final long mId;
    final String mInternalType;
    final long mPlanId;
    final long mCatalogId;
    final String mName;
    final String mCurrency;
    /**
     * Stored as a 32-bit float; writeFloat and readFloat carry its bits unchanged, so a price such
     * as 9.99f round-trips to the same float.
     */
    final float mPrice;
    final int mGatewayId;
    final String mBillingCode;
    final int mRecurrence;
    final String mRecurrenceType;
    final int mTrialPeriod;

    /**
     * Stores each argument as given. String arguments may be null, which writeString and
     * readString carry through as null.
     */
    public Plan(long id, String internalType, long planId, long catalogId, String name, String currency,
                       float price, int gatewayId, String billingCode, int recurrence, String recurrenceType,
                       int trialPeriod) {

        mId = id;
        mInternalType = internalType;
        mPlanId = planId;
        mCatalogId = catalogId;
        mName = name;
        mCurrency = currency;
        mPrice = price;
        mGatewayId = gatewayId;
        mBillingCode = billingCode;
        mRecurrence = recurrence;
        mRecurrenceType = recurrenceType;
        mTrialPeriod = trialPeriod;
    }

    // Getters

    public long getId() {
        return mId;
    }

    public String getInternalType() {
        return mInternalType;
    }

    public long getPlanId() {
        return mPlanId;
    }

    public long getCatalogId() {
        return mCatalogId;
    }

    public String getName() {
        return mName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public float getPrice() {
        return mPrice;
    }

    public int getGatewayId() {
        return mGatewayId;
    }

    public String getBillingCode() {
        return mBillingCode;
    }

    public int getRecurrence() {
        return mRecurrence;
    }

    public String getRecurrenceType() {
        return mRecurrenceType;
    }

    public int getTrialPeriod() {
        return mTrialPeriod;
    }

    // To String

    @Override
    public String toString() {
        // mPrice is printed by float-to-string conversion, e.g. 9.99f shows as 9.99, and null
        // strings appear as "null".
        return "Plan{" +
                "mId=" + mId +
                ",mInternalType=" + mInternalType +
                ",mPlanId=" + mPlanId +
                ",mCatalogId=" + mCatalogId +
                ",mName=" + mName +
                ",mCurrency=" + mCurrency +
                ",mPrice=" + mPrice +
                ",mGatewayId=" + mGatewayId +
                ",mBillingCode=" + mBillingCode +
                ",mRecurrence=" + mRecurrence +
                ",mRecurrenceType=" + mRecurrenceType +
                ",mTrialPeriod=" + mTrialPeriod +
                '}';
    }

    // Parcelable Implementation

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {

        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        public Plan[] newArray(int size) {
            return new Plan[size];
        }

    };

    /**
     * Read order matches writeToParcel one for one: long, string, long, long, string, string,
     * float, int, string, int, string, int. Reading the planId long before the internalType
     * string, for instance, would misread every field after it.
     */
    public Plan(Parcel in) {

        mId = in.readLong();
        mInternalType = in.readString();
        mPlanId = in.readLong();
        mCatalogId = in.readLong();
        mName = in.readString();
        mCurrency = in.readString();
        mPrice = in.readFloat();
        mGatewayId = in.readInt();
        mBillingCode = in.readString();
        mRecurrence = in.readInt();
        mRecurrenceType = in.readString();
        mTrialPeriod = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 marks that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {

        out.writeLong(mId);
        out.writeString(mInternalType);
        out.writeLong(mPlanId);
        out.writeLong(mCatalogId);
        out.writeString(mName);
        out.writeString(mCurrency);
        out.writeFloat(mPrice);
        out.writeInt(mGatewayId);
        out.writeString(mBillingCode);
        out.writeInt(mRecurrence);
        out.writeString(mRecurrenceType);
        out.writeInt(mTrialPeriod);
    }

}
