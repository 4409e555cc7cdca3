/*
 * Holds a currency string and a float amount as an immutable pair that can be passed between
 * Android components through a Parcel. CREATOR hands the Parcel constructor to the framework, and
 * that constructor reads the string, then the float, in the same order writeToParcel writes them.
 */
package com.brisatia.domain;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomerSubscriptionLtv implements Parcelable {

    public static final Creator<CustomerSubscriptionLtv> CREATOR = new Creator<CustomerSubscriptionLtv>() {
        @Override
        public CustomerSubscriptionLtv createFromParcel(Parcel in) {
            return new CustomerSubscriptionLtv(in);
        }

        @Override
        public CustomerSubscriptionLtv[] newArray(int size) {
            return new CustomerSubscriptionLtv[size];
        }
    };
    final String mCurrency;
    final float mAmount;

    public CustomerSubscriptionLtv(final String currency,
                                   final float amount) {

        mCurrency = currency;
        mAmount = amount;
    }

    public final String getCurrency() {
        return mCurrency;
    }
    public final float getAmount() {
        return mAmount;
    }

    @Override
    public final String toString() {
        return "CustomerSubscriptionLtv{mCurrency=" +mCurrency+",mAmount="+mAmount+"}";
    }

    /**
     * The reads must match writeToParcel's order exactly, because a Parcel stores values by
     * position only; swapping them would misalign the stream.
     */
    public CustomerSubscriptionLtv(final Parcel in) {

        mCurrency = in.readString();
        mAmount = in.readFloat();
    }

    @Override
    public final void writeToParcel(final Parcel dest,
                                    int flags) {

        dest.writeString(mCurrency);
        dest.writeFloat(mAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
